package com.dalmeren.effect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalmeren.data.LocalData;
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

/**
 * The AE-template job: a template from the server's list, its picture replaced by one from the
 * album, is exported as a video and goes to the preview.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AEffectJobTest extends PictureTestBase {

    @Test
    public void aTemplateWithAReplacedPictureIsExported() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        File photo = picture("photo.png", 300, 400, Color.YELLOW);

        tapEntry("AE模板");
        AEffectListActivity list = next(main, AEffectListActivity.class);
        RecyclerView items = list.findViewById(R.id.aeffectList);
        waitFor(() -> items.getChildCount() == 2);
        signIn();
        items.getChildAt(0).performClick();
        AEffectInfoActivity info = next(list, AEffectInfoActivity.class);
        waitFor(() -> ((ViewGroup) info.findViewById(R.id.menuLayout)).getChildCount() > 0);

        info.findViewById(R.id.replaceButton).performClick();
        pick(info, photo);
        info.findViewById(R.id.rightText).performClick();
        long t0 = System.currentTimeMillis();
        for (int i = 0; i < 15000 && org.robolectric.Shadows.shadowOf(info).peekNextStartedActivity() == null; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
        System.out.println("AEDBG ms=" + (System.currentTimeMillis() - t0) + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " drawable=" + ((com.valnero.ae.widget.AePreviewView) info.findViewById(R.id.aePreviewView)).styleConfig.getDrawable());
        File output = awaitPreview(info);

        assertEquals("video,audio", streams(output));
        assertArrayEquals(new int[]{360, 640}, size(output));
        assertEquals(4.0, duration(output), 0.3);
        System.out.println("AEPIX " + java.util.Arrays.toString(pixel(output, 1, 180, 320)) + java.util.Arrays.toString(pixel(output, 1, 10, 10)));
    }

    /** Signs in on the account tab through the WeChat entry, which the list asks for before a template opens. */
    private void signIn() {
        main.findViewById(R.id.tabMine).performClick();
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.code = "ae-user";
        start(WXEntryActivity.class, null).onResp(auth);
        waitFor(() -> LocalData.get().getUserInfo() != null);
    }
}
