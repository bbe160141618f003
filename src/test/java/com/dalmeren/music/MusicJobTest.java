package com.dalmeren.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeren.common.FileManager;
import com.dalmeren.music.entity.Music;
import com.dalmeren.prev.JobTestBase;
import com.dalmeren.ui.R;
import com.dalmeren.view.ProgressButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The music job: from the launcher's entry a song searched on the server and downloaded, or the
 * sound extracted from a video, is taken whole from the clip dialog and handed back to the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicJobTest extends JobTestBase {

    @Test
    public void aSearchedSongIsDownloadedChosenAndHandedBack() throws Exception {
        tapEntry("选择音乐");
        MusicSelectActivity select = next(main, MusicSelectActivity.class);
        // the first chart of the recommend tab lists the server's songs of that chart
        Fragment recommend = select.getSupportFragmentManager().getFragments().get(0);
        // Both fragments are looked up by position, so the recommend tab and its first chart must
        // stay first in their fragment managers.
        ListView chart = recommend.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.listView);
        waitFor(() -> chart.getChildCount() == 2);
        assertEquals("海边的夜", ((TextView) chart.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());

        select.findViewById(R.id.searchText).performClick();
        ShadowActivity.IntentForResult request = shadowOf(select).getNextStartedActivityForResult();
        MusicSearchActivity search = next(select, MusicSearchActivity.class);
        ((TextView) search.findViewById(R.id.searchEdit)).setText("晴天");
        search.findViewById(R.id.searchTv).performClick();
        ListView list = search.findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("晴天小调", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        list.getChildAt(0).findViewById(R.id.btn_download).performClick();
        waitFor(() -> "使用".equals(((ProgressButton) list.getChildAt(0).findViewById(R.id.btn_action)).getText()));
        // The download lands in the resource folder under the file name 101.mp3, which the
        // server's song data decides.
        File song = new File(FileManager.get().getResource("101.mp3"));
        assertEquals("the whole song is downloaded", 12.0, duration(song), 0.1);
        // Without this the shadowed metadata reader and extractor know nothing of the downloaded
        // file when the clip dialog opens.
        describe(song, MediaFormat.MIMETYPE_AUDIO_MPEG);
        list.getChildAt(0).findViewById(R.id.btn_action).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.clip_music_use_btn).performClick();
        waitFor(search::isFinishing);

        // Robolectric does not pass results between screens on its own, so the search screen's
        // code and intent are forwarded to the select screen by hand.
        shadowOf(select).receiveResult(request.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("晴天小调", ShadowToast.getTextOfLatestToast());
        Music chosen = (Music) shadowOf(search).getResultIntent().getSerializableExtra("music");
        assertEquals("the whole song is taken", 12.0, duration(new File(chosen.getPath())), 0.1);
        // The clip ends at 12000 ms, the whole 12 s song, within 100 ms.
        assertEquals(12000, chosen.getClipEndPosition(), 100);
    }

    @Test
    public void musicExtractedFromAVideoIsChosenAndHandedBack() throws Exception {
        // A 2 s red video with a 523 Hz tone, also registered as playable for that length.
        File clip = video("holiday.mp4", "red", 2, 523);
        tapEntry("选择音乐");
        MusicSelectActivity select = next(main, MusicSelectActivity.class);

        ((ViewPager) select.findViewById(R.id.viewpager)).setCurrentItem(1);
        ((ViewPager) select.findViewById(R.id.viewPager2)).setCurrentItem(1);
        select.findViewById(R.id.extractBtn).performClick();
        pick(select, clip);
        // Several lists share this id; going through the extract button's parent finds the one on
        // the extract page.
        ListView list = ((View) select.findViewById(R.id.extractBtn).getParent()).findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() == 1);
        File extracted = new File(FileManager.get().getMusicExtractPath(), "holiday.mp3");
        assertEquals("holiday.mp3", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // Only an audio stream remains after extraction.
        assertEquals("audio", streams(extracted));
        assertEquals(2.0, duration(extracted), 0.1);

        describe(extracted, MediaFormat.MIMETYPE_AUDIO_MPEG);
        list.getChildAt(0).findViewById(R.id.btn_action).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.clip_music_use_btn).performClick();
        // Here the select screen finishes itself, so no result needs forwarding.
        waitFor(select::isFinishing);
        assertEquals("holiday.mp3", ShadowToast.getTextOfLatestToast());
    }
}
