/*
 * Checks that MediaSelector starts an ACTION_GET_CONTENT request with the matching MIME type. It
 * also checks how the activity result comes back: a single pick arrives through the data URI, a
 * multiple pick through ClipData, and each becomes a file path passed to the callback. A cancelled
 * pick must call nothing and start nothing more.
 */
package com.dalmeren.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Picking media: the selector asks the system picker for the right type and hands the picked
 * file's path back to the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaSelectorTest {

    private FragmentActivity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted before any selector is made, so each test finds the
        // picker request as the next started activity.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() takes the activity through create, start and resume, so it can start activities
        // for result and receive their results.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Writes a few bytes, so the picked file exists and is not empty when its URI is turned back
     * into a path.
     */
    private File makeFile(String name) throws IOException {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        return file;
    }

    @Test
    public void aPickedVideoComesBackAsItsPath() throws IOException {
        File video = makeFile("picked.mp4");
        List<String> paths = new ArrayList<>();
        // The callback simply collects what it is given, so the test can count the calls and read
        // the paths.
        new MediaSelector(activity).selectVideo(paths::add);

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("video/*", request.intent.getType());

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(video)));
        // Exactly one path for one pick.
        assertEquals(1, paths.size());
        assertEquals(video.getPath(), paths.get(0));
    }

    @Test
    public void aMultiplePickHandsBackEveryPath() throws IOException {
        File first = makeFile("a.jpg");
        File second = makeFile("b.jpg");
        List<List<String>> results = new ArrayList<>();
        // 9 is passed as the limit on how many images may be picked.
        new MediaSelector(activity).selectMultiImage(results::add, 9);

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("image/*", request.intent.getType());
        // The request must let the picker return more than one item.
        assertTrue(request.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        // A multiple pick returns its items in ClipData rather than through setData, and this is
        // built in that form here.
        ClipData clip = ClipData.newRawUri("media", Uri.fromFile(first));
        clip.addItem(new ClipData.Item(Uri.fromFile(second)));
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        // One callback carries the whole list, in the order the items were picked.
        assertEquals(1, results.size());
        assertEquals(first.getPath(), results.get(0).get(0));
        assertEquals(second.getPath(), results.get(0).get(1));
    }

    @Test
    public void aCancelledPickHandsBackNothing() {
        List<String> paths = new ArrayList<>();
        new MediaSelector(activity).selectImage(paths::add);

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // RESULT_CANCELED comes with null data, which the selector must accept.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(paths.isEmpty());
        // Nothing further is started after a cancel; the selector does not ask again.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
