/*
 * Checks two rules of the blend karaoke screen. With neither a video nor a background picked,
 * finish shows a toast and opens no resolution dialog; this is proven by comparing the latest
 * dialog before and after the tap. The help button opens a screen with its title, and that
 * screen's left button closes it.
 */
package com.dalmeren.rongtuk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dalmeren.prev.JobTestBase;
import com.dalmeren.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules of the karaoke screen: nothing is composed without a video or a background picture,
 * and its help screen tells how the screen is used.
 */
@RunWith(RobolectricTestRunner.class)
public class RongtuKgeRulesTest extends JobTestBase {

    @Test
    public void withoutAVideoOrABackgroundNothingIsComposed() {
        tapEntry("融图K歌");
        RongtuKgeActivity karaoke = next(main, RongtuKgeActivity.class);
        // The latest dialog before the tap is kept so that a newly opened dialog would show as a
        // change.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        karaoke.findViewById(R.id.finish).performClick();
        assertEquals("请选择视频或图背景后再合成！", ShadowToast.getTextOfLatestToast());
        assertEquals("no resolution is asked for", before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theHelpScreenExplainsTheSteps() {
        tapEntry("融图K歌");
        RongtuKgeActivity karaoke = next(main, RongtuKgeActivity.class);
        karaoke.findViewById(R.id.help).performClick();
        RongtuKgeHelpActivity help = next(karaoke, RongtuKgeHelpActivity.class);
        assertEquals("使用说明", ((TextView) help.findViewById(R.id.titleText)).getText().toString());
        // The help string resource is checked for the blend term it must contain.
        assertTrue(karaoke.getString(R.string.rongtu_kge_help).contains("溶图"));
        help.findViewById(R.id.leftText).performClick();
        assertTrue(help.isFinishing());
    }
}
