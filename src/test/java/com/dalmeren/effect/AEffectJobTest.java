/*
 * Drives the app's UI through the shared picture-test helpers. One test goes from the home entry
 * to the template list, signs in, and opens the first template. It replaces that template's
 * picture with an album photo and exports. It then checks the saved picture and, using ffprobe,
 * the exported video's streams, height and length. Two shorter tests check the adapter's insert
 * notifications and that a tapped row opens the template it currently shows after an earlier row
 * is removed.
 */
package com.dalmeren.effect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalmeren.common.FileManager;
import com.dalmeren.data.LocalData;
import com.dalmeren.effect.adapter.HomeAEffectAdapter;
import com.dalmeren.effect.model.EffectItem;
import com.dalmeren.picture.PictureTestBase;
import com.dalmeren.ui.R;
import com.dorteto.shouhui.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;

/**
 * The AE-template job: a template from the server's list, its picture replaced by one from the
 * album, is exported as a video and goes to the preview.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AEffectJobTest extends PictureTestBase {

    @Test
    public void aTemplateWithAReplacedPictureIsExported() throws Exception {
        // 300x400 differs from the template's 360x640, so the saved picture's size proves it was
        // rescaled to fit the template.
        File photo = picture("photo.png", 300, 400, Color.YELLOW);

        tapEntry("AE模板");
        AEffectListActivity list = next(main, AEffectListActivity.class);
        RecyclerView items = list.findViewById(R.id.aeffectList);
        // The list is loaded asynchronously and is expected to hold two templates.
        waitFor(() -> items.getChildCount() == 2);
        signIn();
        items.getChildAt(0).performClick();
        AEffectInfoActivity info = next(list, AEffectInfoActivity.class);
        waitFor(() -> ((ViewGroup) info.findViewById(R.id.menuLayout)).getChildCount() > 0);
        ViewGroup touch = info.findViewById(R.id.touchLayout);
        // Waiting until no layout is pending means getBottom below reads final positions.
        waitFor(() -> touch.getChildCount() > 0 && !touch.isLayoutRequested());
        assertTrue("the picture's edit view fits its area above the menu", touch.getChildAt(0).getBottom() <= touch.getHeight());

        info.findViewById(R.id.replaceButton).performClick();
        pick(info, photo);
        ImageView thumb = ((RecyclerView) info.findViewById(R.id.imageRecylerview)).getChildAt(0).findViewById(R.id.imageView);
        // The thumbnail counts as updated only once it holds a bitmap whose corner pixel is near
        // yellow.
        waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable
                && near(Color.YELLOW, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(0, 0)), 100);
        info.findViewById(R.id.rightText).performClick();
        // Tapping the title bar's right text starts the export, and awaitPreview yields the file
        // handed to the preview.
        File output = awaitPreview(info);

        Bitmap replaced = decode(new File(FileManager.get().getAEFilePath("ae1", "ae1", "images", "img_0.png")));
        assertArrayEquals("the picture is saved at the template's size", new int[]{360, 640}, new int[]{replaced.getWidth(), replaced.getHeight()});
        assertTrue("the picked photo replaces the template's picture", near(Color.YELLOW, replaced.getPixel(180, 320)));
        assertEquals("video,audio", streams(output));
        assertEquals(640, size(output)[1]);
        // 100 frames / 25 fps = 4.0 s, with 0.2 s allowed for encoder rounding.
        assertEquals("the template's 100 frames at 25 fps", 4.0, videoDuration(output), 0.2);
    }

    @Test
    public void addingTemplatesToTheListTellsTheListOfEveryOne() {
        tapEntry("AE模板");
        AEffectListActivity list = next(main, AEffectListActivity.class);
        RecyclerView items = list.findViewById(R.id.aeffectList);
        waitFor(() -> items.getChildCount() == 2);
        HomeAEffectAdapter adapter = (HomeAEffectAdapter) items.getAdapter();
        // A one-element array, because the anonymous observer can only capture effectively final
        // locals.
        int[] inserted = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] += count;
            }
        });
        // Two items inserted at 0 must be reported as two insertions in total, whether they arrive
        // as one range or several.
        adapter.addData(0, Arrays.asList(new EffectItem(), new EffectItem()));
        assertEquals(2, inserted[0]);
    }

    @Test
    public void aRowTappedAfterAnEarlierRowIsRemovedOpensItsOwnTemplate() {
        tapEntry("AE模板");
        AEffectListActivity list = next(main, AEffectListActivity.class);
        RecyclerView items = list.findViewById(R.id.aeffectList);
        waitFor(() -> items.getChildCount() == 2);
        signIn();
        // The view is captured before the removal, so after removeData(0) it is bound to what is
        // now position 0, the former second template. Its click must resolve that current
        // position, not the old one.
        View second = items.getChildAt(1);
        ((HomeAEffectAdapter) items.getAdapter()).removeData(0);
        waitFor(() -> !items.isLayoutRequested());
        second.performClick();
        // The template reaches the next activity as the Serializable extra "effect".
        EffectItem opened = (EffectItem) shadowOf(list).getNextStartedActivity().getSerializableExtra("effect");
        assertEquals("星空卡点", opened.getTitle());
    }

    /** The length of the video stream in seconds. */
    private static double videoDuration(File file) throws Exception {
        // Reads only the first video stream's duration field and prints the bare value, without a
        // key or section wrappers.
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=duration",
                "-of", "default=noprint_wrappers=1:nokey=1", file.getPath()).start();
        // The output is read fully before waitFor, so the process can't block on a full pipe.
        String out = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        // Throws NumberFormatException when ffprobe prints nothing parsable, for example when the
        // file has no video stream.
        return Double.parseDouble(out);
    }

    /** Signs in on the account tab through the WeChat entry, which the list asks for before a template opens. */
    private void signIn() {
        // The account tab is opened before the sign-in answer is delivered.
        main.findViewById(R.id.tabMine).performClick();
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.code = "ae-user";
        // A successful auth response carrying a code is handed straight to the WeChat entry
        // activity. The wait below holds until the signed-in user has been stored.
        start(WXEntryActivity.class, null).onResp(auth);
        waitFor(() -> LocalData.get().getUserInfo() != null);
    }
}
