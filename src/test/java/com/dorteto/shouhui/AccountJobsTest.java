/*
 * Drives each account-tab job through Robolectric, starting from the launcher, and checks three
 * things: what the screens show, what is stored in LocalData, and what the test server recorded.
 * Most tests call openAccountTab first, so that mine holds the tab's fragment, and then
 * openFromTab. That method taps a row, takes the intent the launcher was asked to start, and
 * starts that screen with it, so each screen gets exactly the intent its row built. Results that
 * arrive later (sign-in, plans, orders, feedback, the upgrade dialog) are polled with waitFor
 * instead of being asserted at once.
 */
package com.dorteto.shouhui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalmeren.common.FileManager;
import com.dalmeren.component.UpgradeDialog;
import com.dalmeren.data.LocalData;
import com.dalmeren.logo.LogoSettingsActivity;
import com.dalmeren.logo.model.LogoElement;
import com.dorteto.shouhui.web.HTML5WebView;
import com.dorteto.shouhui.web.WebPageActivity;
import com.dorteto.shouhui.web.WebPageArgument;
import com.dorteto.shouhui.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.valnero.animation.data.LogoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The jobs of the account tab, each started from the launcher as a user would: the tab itself,
 * WeChat sign-in, profile, membership purchase, feedback, the agreement pages, my movies, logo
 * settings, clearing the cache, the version check, and the web page screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AccountTestBase {

    @Test
    public void accountTabShowsAGuestAndEveryRow() {
        // Each test opens the tab itself, because tabText and the row clicks read from mine, which
        // is set only there.
        openAccountTab();
        assertEquals("我的", tabText(R.id.titleText));
        assertEquals("未登录", tabText(R.id.nameText));
        assertEquals("点击头像登录", tabText(R.id.vipText));
        assertEquals("1.0.0", tabText(R.id.versionName));
        // The QQ row is matched with contains, so extra text around the string resource does not
        // fail the test.
        assertTrue(tabText(R.id.qqTv).contains(main.getString(R.string.qq)));
        // All eight rows must be visible to a guest, before any sign-in.
        for (int row : new int[]{R.id.vipLayout, R.id.movieLayout, R.id.waterMarkLayout, R.id.feedbackLayout,
                R.id.purgeLayout, R.id.protocolLayout, R.id.privacyLayout, R.id.versionLayout}) {
            assertEquals(View.VISIBLE, mine.getView().findViewById(row).getVisibility());
        }
    }

    @Test
    public void weChatSignInStoresTheUserAndShowsIt() {
        openAccountTab();
        mine.getView().findViewById(R.id.userLayout).performClick();
        // A guest's tap queues no intent, so getNextStartedActivity returns null instead of a
        // profile screen.
        assertNull("a guest is asked to sign in, not shown the profile", shadowOf(main).getNextStartedActivity());

        signIn("wx-code-1");
        // The name changes only once the sign-in reply arrives, so it is polled. It is then
        // compared with the stored nickname rather than a fixed string, so the test does not
        // depend on the nickname the server hands out.
        waitFor(() -> !"未登录".equals(tabText(R.id.nameText)));
        assertEquals(LocalData.get().getUserInfo().getNickname(), tabText(R.id.nameText));
        assertEquals("普通会员", tabText(R.id.vipText));
        assertFalse(LocalData.get().getToken().isEmpty());
    }

    @Test
    public void profileShowsTheUserAndSignsOut() {
        openAccountTab();
        signIn("wx-code-2");
        ProfileActivity profile = openFromTab(R.id.userLayout, ProfileActivity.class);
        assertEquals(LocalData.get().getUserInfo().getNickname(), text(profile, R.id.nicknameText));

        // Signing out needs confirmation. The latest dialog's submit button confirms it, and
        // afterwards the user info is gone, the profile finishes and the open tab shows the guest
        // text again without being reopened.
        profile.findViewById(R.id.logoutText).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        assertNull(LocalData.get().getUserInfo());
        assertTrue(profile.isFinishing());
        assertEquals("未登录", tabText(R.id.nameText));
    }

    @Test
    public void payListsThePlansAndPlacesAnUnpaidOrder() {
        openAccountTab();
        signIn("wx-code-3");
        PayActivity pay = openFromTab(R.id.vipLayout, PayActivity.class);
        RadioGroup plans = pay.findViewById(R.id.planGroup);
        // The plans load later. Three are expected, and the child at index 1 is the yearly plan.
        waitFor(() -> plans.getChildCount() == 3);
        assertTrue(((TextView) plans.getChildAt(1)).getText().toString().contains("年度会员"));

        // Picking the second plan must send planId p2. The order must still be unpaid, because no
        // payment has been confirmed yet.
        plans.getChildAt(1).performClick();
        pay.findViewById(R.id.payText).performClick();
        waitFor(() -> server.orders().size() == 1);
        assertEquals("p2", server.orders().get(0).get("planId").getAsString());
        assertFalse(server.orders().get(0).get("paid").getAsBoolean());

        // WeChat answers that the user left the payment
        PayResp resp = new PayResp();
        // The payment result is delivered by starting the WeChat entry screen with a null intent
        // and calling onResp directly. A cancel shows a toast and leaves the membership text
        // unchanged.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        start(WXPayEntryActivity.class, null).onResp(resp);
        assertEquals("已取消支付", ShadowToast.getTextOfLatestToast());
        assertEquals("普通会员", tabText(R.id.vipText));
    }

    @Test
    public void feedbackReachesTheServer() {
        openAccountTab();
        FeedbackActivity feedback = openFromTab(R.id.feedbackLayout, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.contentEdit)).setText("导出的视频没有声音");
        ((EditText) feedback.findViewById(R.id.contactEdit)).setText("13800000000");
        feedback.findViewById(R.id.submitText).performClick();

        // The feedback screen finishes after sending, so the test waits for that before it reads
        // the server's feedback list.
        waitFor(feedback::isFinishing);
        assertEquals("导出的视频没有声音", server.feedback().get(0).get("content"));
        assertEquals("13800000000", server.feedback().get(0).get("contact"));
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agreementAndPrivacyRowsOpenTheirDocuments() {
        openAccountTab();
        ProtocolActivity agreement = openFromTab(R.id.protocolLayout, ProtocolActivity.class);
        assertEquals("用户协议", text(agreement, R.id.titleText));

        ProtocolActivity privacy = openFromTab(R.id.privacyLayout, ProtocolActivity.class);
        assertEquals("隐私政策", text(privacy, R.id.titleText));
        assertNotEquals(text(agreement, R.id.contentText), text(privacy, R.id.contentText));
    }

    @Test
    public void myMoviesListsPlaysSharesAndDeletesSavedWorks() throws Exception {
        // The movie is written into the output folder before the tab opens, so the list finds it.
        // The ffmpeg command must be on the path, and exit code 0 shows the file was made.
        File movie = new File(FileManager.get().getOutVideoPath("旅行.mp4"));
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=blue:s=64x64:d=1",
                movie.getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        openAccountTab();
        signIn("wx-code-4");
        MovieActivity movies = openFromTab(R.id.movieLayout, MovieActivity.class);
        RecyclerView list = movies.findViewById(R.id.movieRecycler);
        // Measuring and laying out the list by hand gives it a 1080x1920 size so it creates item
        // views; without this, getChildAt(0) could be null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        View item = list.getChildAt(0);
        assertEquals("旅行.mp4", ((TextView) item.findViewById(R.id.nameText)).getText().toString());

        // A tap must start a player intent carrying the file as data, and the share button must
        // start one carrying it as EXTRA_STREAM.
        item.performClick();
        assertNotNull("the work plays", shadowOf(movies).getNextStartedActivity().getData());
        item.findViewById(R.id.shareText).performClick();
        assertNotNull("the work is shared", shadowOf(movies).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));

        // A long press asks before deleting. After confirming, the file, the adapter item and the
        // empty-state text must all reflect the deletion.
        item.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        assertFalse(movie.exists());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, movies.findViewById(R.id.emptyText).getVisibility());
    }

    @Test
    public void logoSettingsAreSavedForTheExports() {
        openAccountTab();
        signIn("wx-code-5");
        LogoSettingsActivity settings = openFromTab(R.id.waterMarkLayout, LogoSettingsActivity.class);
        // The switch is turned on first, then the text type, the text and the top-left position
        // are chosen; rightText saves the settings. The saved LogoElement must hold every choice,
        // and the screen must finish.
        settings.findViewById(R.id.openSwitch).performClick();
        settings.findViewById(R.id.textRadio).performClick();
        ((EditText) settings.findViewById(R.id.logoTextEdit)).setText("小明出品");
        settings.findViewById(R.id.leftTopRadio).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.previewImage).getVisibility());
        settings.findViewById(R.id.rightText).performClick();

        LogoElement logo = LocalData.get().getLogoSetting();
        assertTrue(logo.isOpen());
        assertTrue(logo.isCust());
        assertTrue(logo.isTextType());
        assertEquals("小明出品", logo.getText());
        assertEquals(LogoInfo.INIT_POS_LEFT_TOP, logo.getPosition());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void clearCacheEmptiesTheTempFolderAfterConfirming() throws Exception {
        // An empty temp file is made beforehand, and it must still exist while the dialog is open,
        // so nothing is deleted before the user confirms.
        File temp = new File(FileManager.get().getTemp("part.mp4"));
        new FileOutputStream(temp).close();
        openAccountTab();
        mine.getView().findViewById(R.id.purgeLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(temp.exists());

        dialog.findViewById(R.id.submit).performClick();
        assertFalse(temp.exists());
        assertEquals("已释放缓存数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionCheckOffersTheNewVersionAndInstallsItsDownload() {
        openAccountTab();
        mine.getView().findViewById(R.id.versionLayout).performClick();
        // The installed version is 1.0.0, as the tab showed, and the check runs later, so the test
        // waits until the latest dialog is an UpgradeDialog offering 1.1.0.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.contentText)).getText().toString().contains("1.1.0"));

        dialog.findViewById(R.id.okText).performClick();
        // peekNextStartedActivity is used inside the poll so the waiting does not consume the
        // install intent, which is then taken once with getNextStartedActivity.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The download must have written a non-empty upgrade.apk into the temp folder before the
        // install intent is sent.
        assertTrue(new File(FileManager.get().getTemp("upgrade.apk")).length() > 0);
    }

    @Test
    public void versionCheckSaysWhenTheInstalledVersionIsTheLatest() {
        // Publishing version 1.0.0 makes the server's latest version equal to the installed one,
        // so a toast is expected instead of a dialog.
        server.publishVersion(1, "1.0.0");
        openAccountTab();
        mine.getView().findViewById(R.id.versionLayout).performClick();
        waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void webPageLoadsItsAddressUnderItsTitle() {
        String url = server.url() + "/files/help.html";
        // The page is started with an intent built here, not from a tab row. The WebPageArgument
        // extra carries the title and the address.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WebPageActivity.class);
        intent.putExtra(WebPageArgument.ARGUMENT, new WebPageArgument("使用帮助", url));
        WebPageActivity page = start(WebPageActivity.class, intent);

        assertEquals("使用帮助", text(page, R.id.titleText));
        // The web view is found by walking the view tree from the root rather than by an id.
        HTML5WebView webView = findWebView(page.findViewById(R.id.root));
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // Back pressed on the first loaded page closes the screen instead of navigating back.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue("back on the first page closes the screen", page.isFinishing());

        // Built with no intent, so there is no argument; create alone must already finish the
        // screen. destroy then tears down the controller.
        ActivityController<WebPageActivity> noAddress = Robolectric.buildActivity(WebPageActivity.class).create();
        assertTrue("without an address the screen ends", noAddress.get().isFinishing());
        noAddress.destroy();
    }

    /**
     * Searches depth-first, in child order, and returns the first HTML5WebView found, or null when
     * the tree holds none.
     */
    private static HTML5WebView findWebView(View view) {
        if (view instanceof HTML5WebView) {
            return (HTML5WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                HTML5WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
