/*
 * Checks the rules the video extract screen applies to free uses, membership and input before it
 * contacts the server. spendFreeUses drains the shared UsageLimiter in the same way a real
 * extraction is counted, and openWithLink reaches the screen from the launcher and types the given
 * text. Each test then taps the extract button and reads the dialog, toast, started intents or
 * counter that the tap leaves behind.
 */
package com.dalmeren.extract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmeren.data.UsageLimiter;
import com.dalmeren.prev.JobTestBase;
import com.dalmeren.ui.R;
import com.dorteto.shouhui.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the extract job rests on: five free extractions, then the membership prompt; a review
 * in the app market gives one more; a member extracts at no cost, also after the free uses; input that holds no link is
 * refused before anything is asked of the server.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoExtractRulesTest extends JobTestBase {

    /**
     * This share-style URL is typed alone or wrapped in other text, and the screen must pick it
     * out either way.
     */
    private static final String LINK = "https://v.kuaishou.com/5gHq2k";

    @Test
    public void whenTheFreeUsesAreSpentTheMembershipPromptLeadsToThePayScreen() {
        spendFreeUses();
        VideoExtractActivity extract = openWithLink(LINK);
        // With no uses left, the tap opens the membership prompt instead of extracting.
        extract.findViewById(R.id.extractText).performClick();

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) prompt.findViewById(R.id.content)).getText().toString().contains("5次免费试用已用完"));
        prompt.findViewById(R.id.submit).performClick();
        // The pay screen's start is queued on the main looper, so the looper is idled before
        // main's started activities are read.
        shadowOf(main.getMainLooper()).idle();
        assertEquals(PayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The button still shows its starting label, and the extract screen started nothing, so no
        // extraction ran.
        assertEquals("nothing was extracted", "立即提取", ((TextView) extract.findViewById(R.id.extractText)).getText().toString());
        assertNull(shadowOf(extract).getNextStartedActivity());
    }

    @Test
    public void aReviewInTheMarketGivesOneMoreExtraction() {
        spendFreeUses();
        VideoExtractActivity extract = openWithLink(LINK);
        extract.findViewById(R.id.extractText).performClick();
        // Cancelling the prompt takes the review path, which opens the market and grants one more
        // use.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();

        Intent market = shadowOf(extract).getNextStartedActivity();
        // The market intent is built from the app's own package name.
        assertEquals("market://details?id=" + extract.getPackageName(), market.getDataString());
        // The review raises the count from 0 to 1.
        assertEquals(1, UsageLimiter.getInstance().getRemaining("videoExtract"));

        TextView button = extract.findViewById(R.id.extractText);
        button.performClick();
        waitFor(() -> "预览保存".equals(button.getText().toString()));
        // The extraction spends the bonus use, taking the count from 1 back to 0.
        assertEquals(0, UsageLimiter.getInstance().getRemaining("videoExtract"));
        assertEquals(View.VISIBLE, extract.findViewById(R.id.purchaseText).getVisibility());
    }

    @Test
    public void aMemberExtractsAfterTheFreeUsesAtNoCost() {
        spendFreeUses();
        // The member is made after the free uses are spent, so the extraction below runs with the
        // counter at zero.
        becomeMember("wx-extract-member");
        // The link sits inside other text, so the screen has to find it there.
        VideoExtractActivity extract = openWithLink("分享 " + LINK + " 打开看看");
        TextView button = extract.findViewById(R.id.extractText);
        button.performClick();
        waitFor(() -> "预览保存".equals(button.getText().toString()));
        assertEquals(0, UsageLimiter.getInstance().getRemaining("videoExtract"));
        // For a member, the purchase text stays hidden after extraction, while the review test
        // expects it to be visible.
        assertEquals(View.GONE, extract.findViewById(R.id.purchaseText).getVisibility());
    }

    @Test
    public void inputWithoutALinkIsRefused() {
        // Empty input and input with no link are refused with different toasts.
        VideoExtractActivity extract = openWithLink("");
        extract.findViewById(R.id.extractText).performClick();
        assertEquals("提取地址不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) extract.findViewById(R.id.searchEdit)).setText("这不是链接");
        extract.findViewById(R.id.extractText).performClick();
        assertEquals("提取地址无法识别", ShadowToast.getTextOfLatestToast());
        // Neither refusal spends a use.
        assertEquals(UsageLimiter.FREE_COUNT, UsageLimiter.getInstance().getRemaining("videoExtract"));
    }

    /**
     * The screen is reached from the launcher entry and not started directly, so it opens the same
     * way a user would open it.
     */
    private VideoExtractActivity openWithLink(String text) {
        tapEntry("视频提取");
        VideoExtractActivity extract = next(main, VideoExtractActivity.class);
        ((EditText) extract.findViewById(R.id.searchEdit)).setText(text);
        return extract;
    }

    /** Five extractions, each counted the way the screen counts one. */
    private static void spendFreeUses() {
        // This runs FREE_COUNT SUBTRACT updates, which leaves getRemaining at 0.
        for (int i = 0; i < UsageLimiter.FREE_COUNT; i++) {
            UsageLimiter.getInstance().updateCount("videoExtract", UsageLimiter.UsageOperation.SUBTRACT, UsageLimiter.UsageOperation.NONE);
        }
    }
}
