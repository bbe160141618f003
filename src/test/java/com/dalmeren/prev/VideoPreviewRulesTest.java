/*
 * Checks the membership gate on the save button, and the naming rules for members. A signed-out
 * user and an unpaid user both tap save. For each, the latest dialog before and after the tap is
 * compared, proving no name dialog opened, and the screen stays open. A member first tries an
 * over-long name, then the name of an existing 3-byte file. Cancelling the overwrite prompt leaves
 * that file alone. Confirming it on a second attempt replaces the file with the larger result.
 */
package com.dalmeren.prev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmeren.common.FileManager;
import com.dalmeren.data.LocalData;
import com.dalmeren.ui.R;
import com.dorteto.shouhui.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The membership check of the preview: a signed-out user is asked to sign in, a signed-in user who
 * has not paid is sent to the pay screen, and neither gets the file saved; the name a member gives
 * must be short, and an existing file is only replaced when confirmed.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPreviewRulesTest extends JobTestBase {

    @Test
    public void withoutSigningInNothingIsSaved() throws Exception {
        VideoPreviewActivity preview = open(video("result.mp4", "red", 1, 0));
        // The dialog captured here is the reference: if the tap opened a name dialog, the latest
        // dialog would differ.
        Dialog before = ShadowDialog.getLatestDialog();
        preview.findViewById(R.id.saveText).performClick();
        // With no sign-in step, the user info is null, which is what makes this the signed-out
        // case.
        assertNull(LocalData.get().getUserInfo());
        assertEquals("no name is asked for", before, ShadowDialog.getLatestDialog());
        assertFalse(preview.isFinishing());
    }

    @Test
    public void anUnpaidUserIsSentToThePayScreen() throws Exception {
        signIn("wx-preview-unpaid");
        VideoPreviewActivity preview = open(video("result.mp4", "red", 1, 0));
        Dialog before = ShadowDialog.getLatestDialog();
        preview.findViewById(R.id.saveText).performClick();
        // The pay screen is started through the main looper, so it is idled before the started
        // activity is read.
        shadowOf(main.getMainLooper()).idle();
        assertEquals(PayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("no name is asked for", before, ShadowDialog.getLatestDialog());
        assertFalse(preview.isFinishing());
    }

    @Test
    public void aLongNameIsRefusedAndAnExistingFileIsReplacedOnlyWhenConfirmed() throws Exception {
        becomeMember("wx-preview-names");
        File earlier = new File(FileManager.get().getOutVideoPath("旧作品.mp4"));
        // Three bytes are written so a replacement can be seen by the length growing past 3.
        java.nio.file.Files.write(earlier.toPath(), new byte[]{1, 2, 3});
        File result = video("result.mp4", "red", 1, 0);
        VideoPreviewActivity preview = open(result);

        preview.findViewById(R.id.saveText).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.content)).setText("一二三四五六七八九十一二三四五六");
        name.findViewById(R.id.single).performClick();
        assertEquals("文件名称长度不能大于15个字符，请重新设置~", ShadowToast.getTextOfLatestToast());
        // The name dialog stays open after the refusal, so the same dialog is reused for the next
        // name.
        assertTrue(name.isShowing());

        ((EditText) name.findViewById(R.id.content)).setText("旧作品");
        name.findViewById(R.id.single).performClick();
        Dialog overwrite = ShadowDialog.getLatestDialog();
        assertEquals("自定义文件名已存在，是否覆盖保存？", ((TextView) overwrite.findViewById(R.id.content)).getText().toString());
        // Cancelling the overwrite prompt must leave the earlier file at its 3 bytes.
        overwrite.findViewById(R.id.cancel).performClick();
        assertEquals(3, earlier.length());

        // Save is tapped again because cancelling closed the name dialog; the latest dialog is the
        // new one.
        preview.findViewById(R.id.saveText).performClick();
        name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.content)).setText("旧作品");
        name.findViewById(R.id.single).performClick();
        // Submit on the overwrite prompt confirms the replacement.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        waitFor(preview::isFinishing);
        assertTrue(earlier.length() > 3);
    }

    /**
     * The preview is started from the launcher activity but looked up as the next activity started
     * from main.
     */
    private VideoPreviewActivity open(File result) {
        VideoPreviewActivity.start(launcher(), result.getPath(), "", 4, true);
        return next(main, VideoPreviewActivity.class);
    }
}
