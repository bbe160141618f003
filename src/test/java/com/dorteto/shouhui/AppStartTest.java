package com.dorteto.shouhui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the application and the launcher come up on the API stand-in, the home shows an entry
 * for each job, and the account tab opens. Also the README's start command: it saves a screenshot
 * of each tab under target/ and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /**
     * One server for every test in the class, started before the first and stopped after the last.
     */
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void homeShowsEveryEntryAndAccountTabOpens() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted to the main looper so the home is filled before it is read.
        shadowOf(getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();

        List<String> entries = texts(activity.findViewById(R.id.entryLayout));
        // Layout order: moving or adding an entry changes this list.
        assertEquals(Arrays.asList("视频加字幕", "音频加字幕", "提取歌词", "手绘视频", "视频配音", "视频提取",
                "去水印", "融图K歌", "选择音乐", "溶图视频", "GIF制作", "图片编辑", "图片拼接", "视频拼接", "AE模板"), entries);
        show(screen, "home");

        activity.findViewById(R.id.tabMine).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.homeView).getVisibility());
        assertEquals("未登录", ((TextView) activity.findViewById(R.id.nameText)).getText().toString());
        assertTrue(texts(screen).contains("我的"));
        show(screen, "mine");
    }

    /** Saves the screen to target/screen-NAME.png and prints the texts on it. */
    private static void show(View screen, String name) throws Exception {
        // The screen must already be laid out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Relative to the working directory; target/ must exist or the stream cannot open.
        String path = "target/screen-" + name + ".png";
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + name + " (" + path + "): " + texts(screen));
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden group hides its children's texts too.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
