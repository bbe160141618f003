package com.dorteto.shouhui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalmeren.data.LocalData;
import com.dorteto.shouhui.fragment.MineFragment;
import com.dorteto.shouhui.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * What the account tests share: the API stand-in server, the launcher with its account tab open,
 * sign-in through the WeChat entry, and waiting for the answers of the server.
 */
abstract class AccountTestBase {

    protected ApiServer server;
    protected MainActivity main;
    protected MineFragment mine;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start();
    }

    @After
    public void stopAll() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        if (mine != null && EventBus.getDefault().isRegistered(mine)) {
            EventBus.getDefault().unregister(mine);
        }
        server.stop();
    }

    /** Starts the launcher and taps its account tab. */
    protected void openAccountTab() {
        main = start(MainActivity.class, null);
        main.findViewById(R.id.tabMine).performClick();
        mine = (MineFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertNotNull("the account tab hosts MineFragment", mine);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        return controller.setup().get();
    }

    /** Taps a row of the account tab and starts the screen it asked for. */
    protected <T extends Activity> T openFromTab(int rowId, Class<T> type) {
        mine.getView().findViewById(rowId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("the row starts a screen", intent);
        return start(type, intent);
    }

    /** The sign-in stand-in: WeChat answers the app's SendAuth request with this code. */
    protected void signIn(String code) {
        WXEntryActivity entry = start(WXEntryActivity.class, null);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        entry.onResp(resp);
        waitFor(() -> LocalData.get().getUserInfo() != null);
    }

    protected String tabText(int id) {
        return ((TextView) mine.getView().findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }
}
