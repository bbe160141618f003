/*
 * Drives the speech-to-text screen against the shared UsageLimiter, checking what happens once the
 * free count is spent and when a recording is refused. The limiter count is the state the test and
 * the screen share, so the spend loop and the later extra SUBTRACT decide which prompt the screen
 * shows. Each test opens the screen through convert, reads the latest dialog, clicks one of its
 * buttons, then checks that the screen finished without handing back lines and how many uses
 * remain.
 */
package com.dalmeren.subtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dalmeren.data.UsageLimiter;
import com.dalmeren.prev.JobTestBase;
import com.dalmeren.ui.R;
import com.dorteto.shouhui.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The free-use limit of speech to text: once the free uses are spent the screen converts nothing
 * and offers membership, or one more use for a rating; a recording it refuses costs no use.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechToTextRulesTest extends JobTestBase {

    /**
     * The app-wide instance, so counts changed here are the ones the screen reads; the
     * short-recording test shows it starting a test at FREE_COUNT remaining.
     */
    private final UsageLimiter limiter = UsageLimiter.getInstance();

    /** Opens the screen from the launcher on this recording. */
    private AudioConvertTextActivity convert(File recording) {
        // Started from the launcher, but the new screen is then picked up from main's started
        // activities, the same place the pay screen is looked for later.
        AudioConvertTextActivity.start(launcher(), recording.getPath(), false);
        return next(main, AudioConvertTextActivity.class);
    }

    @Test
    public void spentFreeUsesLeaveARatingOnceThenOnlyMembership() throws Exception {
        File recording = tone("recording.m4a", 440, 4);
        // Spends every free use by hand, FREE_COUNT SUBTRACT calls with NONE as the second
        // operation, so the screen opens with none left.
        for (int i = 0; i < UsageLimiter.FREE_COUNT; i++) {
            limiter.updateCount("textTranslate", UsageLimiter.UsageOperation.SUBTRACT, UsageLimiter.UsageOperation.NONE);
        }

        AudioConvertTextActivity first = convert(recording);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The first refusal offers a rating: the content carries the rating wording and the cancel
        // button is relabelled to rate.
        assertTrue(((TextView) prompt.findViewById(R.id.content)).getText().toString().contains("参与星级评论"));
        TextView rate = prompt.findViewById(R.id.cancel);
        assertEquals("给个好评", rate.getText().toString());
        rate.performClick();
        // The rating button opens the app's store page through a market: link, started from main.
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.dorteto.shouhui", market.getDataString());
        assertTrue(first.isFinishing());
        assertEquals("nothing is handed back", Activity.RESULT_CANCELED, shadowOf(first).getResultCode());
        // The rating restores one use even though nothing was converted.
        assertTrue("the rating gives one more use", limiter.isAvailable("textTranslate"));

        // That restored use is spent again, so the second opening finds the count spent once more.
        limiter.updateCount("textTranslate", UsageLimiter.UsageOperation.SUBTRACT, UsageLimiter.UsageOperation.NONE);
        AudioConvertTextActivity second = convert(recording);
        prompt = ShadowDialog.getLatestDialog();
        // This time the prompt asks for membership, and the cancel button no longer carries the
        // rating label, so a rating is offered once only.
        assertTrue(((TextView) prompt.findViewById(R.id.content)).getText().toString().contains("请去充值成功VIP会员"));
        assertNotEquals("no second rating", "给个好评", ((TextView) prompt.findViewById(R.id.cancel)).getText().toString());
        prompt.findViewById(R.id.submit).performClick();
        assertTrue(second.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(second).getResultCode());
        assertEquals("the launcher opens the pay screen", PayActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Opening the pay screen adds no use.
        assertFalse(limiter.isAvailable("textTranslate"));
    }

    @Test
    public void aRecordingTooShortIsRefusedAndCostsNoUse() throws Exception {
        // Two seconds is short enough to be refused; the refusal shows as a tip dialog, so the
        // wait is for any dialog to appear.
        AudioConvertTextActivity convert = convert(tone("short.m4a", 440, 2));
        waitFor(() -> ShadowDialog.getLatestDialog() != null, 100);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("音频太短，无法转换，请调整后重新制作~", ((TextView) tip.findViewById(R.id.content)).getText().toString());
        // The tip's single button closes the screen without any result intent.
        tip.findViewById(R.id.single).performClick();
        assertTrue(convert.isFinishing());
        assertEquals("no lines come back", null, shadowOf(convert).getResultIntent());
        // The count is untouched, so the length check comes before a use is spent.
        assertEquals(UsageLimiter.FREE_COUNT, limiter.getRemaining("textTranslate"));
    }
}
