package com.dorteto.shouhui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.dalmeren.data.LocalData;
import com.dorteto.shouhui.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the account jobs rest on: a profile edit is kept by the server and read back, blank
 * feedback is refused before it is sent, and membership is shown only for a user whose payment
 * came through.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest extends AccountTestBase {

    @Test
    public void aProfileEditIsStoredAndReadBack() {
        // The edit reaches the server first, so the tab's name is awaited before the stored user
        // and the profile screen are read.
        openAccountTab();
        signIn("wx-rule-1");
        ProfileActivity profile = openFromTab(R.id.userLayout, ProfileActivity.class);
        profile.findViewById(R.id.nicknameLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content)).setText("剪辑达人");
        dialog.findViewById(R.id.submit).performClick();

        waitFor(() -> "剪辑达人".equals(tabText(R.id.nameText)));
        assertEquals("剪辑达人", LocalData.get().getUserInfo().getNickname());
        assertEquals("剪辑达人", text(profile, R.id.nicknameText));

        // A new sign-in of the same WeChat user gets the edited profile from the server
        LocalData.get().setUserInfo(null);
        signIn("wx-rule-1");
        assertEquals("剪辑达人", LocalData.get().getUserInfo().getNickname());
    }

    @Test
    public void blankFeedbackIsRefusedBeforeSending() {
        openAccountTab();
        FeedbackActivity feedback = openFromTab(R.id.feedbackLayout, FeedbackActivity.class);
        feedback.findViewById(R.id.submitText).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.contentEdit)).setText("   ");
        feedback.findViewById(R.id.submitText).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // Refused input keeps the screen open and sends nothing to the server.
        assertFalse(feedback.isFinishing());
        assertTrue(server.feedback().isEmpty());
    }

    @Test
    public void membershipIsShownOnlyOnceThePaymentCameThrough() {
        openAccountTab();
        signIn("wx-rule-3");
        PayActivity pay = openFromTab(R.id.vipLayout, PayActivity.class);
        RadioGroup plans = pay.findViewById(R.id.planGroup);
        // Plans load from the server; pay is tapped only once one is listed.
        waitFor(() -> plans.getChildCount() > 0);
        pay.findViewById(R.id.payText).performClick();
        waitFor(() -> server.orders().size() == 1);

        // An answer of success alone changes nothing while the server holds the order unpaid
        answerPaid();
        // The pay screen closes on the success answer even while the order stays unpaid.
        waitFor(pay::isFinishing);
        assertEquals("普通会员", tabText(R.id.vipText));
        assertFalse("NORMAL".equals(LocalData.get().getUserInfo().getStatus()));

        pay = openFromTab(R.id.vipLayout, PayActivity.class);
        // Marks the signed-in user's order paid on the server before the second success answer.
        server.markPaid(LocalData.get().getToken());
        answerPaid();
        waitFor(() -> tabText(R.id.vipText).startsWith("高级会员"));
        assertTrue(tabText(R.id.vipText).endsWith("到期"));
        assertEquals("NORMAL", LocalData.get().getUserInfo().getStatus());
        // the first pay screen, finished but not destroyed here, may have told the tab first
        waitFor(pay::isFinishing);
    }

    /**
     * Hands a success answer straight to the WeChat pay callback; the entry screen is started
     * without an intent.
     */
    private void answerPaid() {
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        start(WXPayEntryActivity.class, null).onResp(resp);
    }
}
