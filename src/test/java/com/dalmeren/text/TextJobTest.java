/*
 * Drives the app's caption and lyric flows end to end under Robolectric, checking the captions,
 * lyric text or exported file at the end of each. Each test first makes or builds its media, then
 * moves through the screens by clicking views. Whenever a screen is started for a result, the test
 * takes that request, waits for the child to finish, and passes the child's result back to the
 * caller with receiveResult; nothing moves on to the next screen until it does. The last two tests
 * skip the picker and speech step: they open the caption editor straight from a bare host activity
 * with a hand-built AV.
 */
package com.dalmeren.text;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.MediaFormat;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalmeren.common.FileManager;
import com.dalmeren.music.MusicLocalActivity;
import com.dalmeren.music.SearchSongActivity;
import com.dalmeren.music.entity.Music;
import com.dalmeren.prev.JobTestBase;
import com.dalmeren.subtitles.AudioConvertTextActivity;
import com.dalmeren.subtitles.SubtitleEditActivity;
import com.dalmeren.subtitles.VideoTrimActivity;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.ui.R;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.widget.DrawPadViewPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The audio-caption and lyric jobs: a local recording turned into captions by the speech step,
 * given searched song lines in the caption editor and exported; a video's sung lines extracted.
 */
@RunWith(RobolectricTestRunner.class)
public class TextJobTest extends JobTestBase {

    /** Native graphics: the captions are measured as text (legacy graphics measures every text 0 high). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRecordingsSpeechBecomesCaptionsTakesSearchedLyricsAndIsExported() throws Exception {
        // The recording is written into the music import folder so that the picker's local scan
        // can find it.
        File recording = new File(FileManager.get().getMusicImportPath(), "narration.mp3");
        // ffmpeg writes a 7.5 s, 440 Hz sine, which gives the speech step audio of a known length.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=f=440:d=7.5", recording.getPath());
        describe(playable(recording), MediaFormat.MIMETYPE_AUDIO_MPEG);

        // the local scan lists the recording; it is taken whole from the clip dialog
        tapEntry("音频加字幕");
        // The picker's request is taken now so that the picker's result can be matched to it
        // below.
        ShadowActivity.IntentForResult chooseMusic = shadowOf(main).getNextStartedActivityForResult();
        MusicLocalActivity local = next(main, MusicLocalActivity.class);
        ListView musics = local.findViewById(R.id.listView);
        // The scan fills the list asynchronously; exactly one row, the recording, is expected.
        waitFor(() -> musics.getChildCount() == 1);
        musics.getChildAt(0).findViewById(R.id.btn_action).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.clip_music_use_btn).performClick();
        waitFor(local::isFinishing);
        // Robolectric does not return a finished activity's result to its caller, so the result is
        // handed to the main screen here; that is what moves the flow on to the speech step.
        shadowOf(main).receiveResult(chooseMusic.intent, shadowOf(local).getResultCode(), shadowOf(local).getResultIntent());
        // The picked file's path comes from the Music in the "music" extra.
        File taken = playable(new File(((Music) shadowOf(local).getResultIntent().getSerializableExtra("music")).getPath()));
        // The clip was taken whole, so its length is still 7.5 s, within 0.1 s.
        assertEquals(7.5, duration(taken), 0.1);

        // speech to text on the server, split: one line for each 2 s
        ShadowActivity.IntentForResult convert = shadowOf(main).getNextStartedActivityForResult();
        AudioConvertTextActivity converter = next(main, AudioConvertTextActivity.class);
        waitFor(converter::isFinishing, 500);
        shadowOf(main).receiveResult(convert.intent, shadowOf(converter).getResultCode(), shadowOf(converter).getResultIntent());
        // The editor gets its captions and length from the AV in its intent's "av" extra.
        AudioSubtitleEditActivity edit = next(main, AudioSubtitleEditActivity.class);
        AV av = (AV) edit.getIntent().getSerializableExtra("av");
        // Splitting 7.5 s into 2 s steps gives 0–2, 2–4, 4–6 and 6–7.5 s, so four lines.
        assertEquals(List.of("今天天气很好", "我们一起出发", "看看路上的风景", "晚上回家吃饭"), texts(av.getSubtitles()));
        // The length is in milliseconds: 7500 ± 100.
        assertEquals("the recording's length to the millisecond", 7500, av.getDuration(), 100);

        // the caption editor takes two lines of a searched song in place of the speech
        edit.findViewById(R.id.menuText).performClick();
        ShadowActivity.IntentForResult editText = shadowOf(edit).getNextStartedActivityForResult();
        SubtitleEditActivity subtitles = next(edit, SubtitleEditActivity.class);
        subtitles.findViewById(R.id.searchBtn).performClick();
        SearchSongActivity search = next(subtitles, SearchSongActivity.class);
        ((TextView) search.findViewById(R.id.search_song_edit)).setText("晴天");
        search.findViewById(R.id.search_song_btn).performClick();
        ListView songs = search.findViewById(R.id.search_song_list);
        waitFor(() -> songs.getAdapter().getCount() == 1);
        // The single song found is opened, and its four lyric lines are listed.
        shadowOf(songs).performItemClick(0);
        ListView lines = search.findViewById(R.id.search_song_lyric_list);
        assertEquals(4, lines.getAdapter().getCount());
        // Two of the four lyric rows are picked, the later one first.
        shadowOf(lines).performItemClick(2);
        shadowOf(lines).performItemClick(1);
        search.findViewById(R.id.rightText).performClick();
        subtitles.findViewById(R.id.rightText).performClick();
        shadowOf(edit).receiveResult(editText.intent, shadowOf(subtitles).getResultCode(), shadowOf(subtitles).getResultIntent());
        // Gives the editor 300 ms to pass the new lines to the player view before mLineInfos is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        List<LineInfo> sung = ((DrawPadViewPlayer) edit.findViewById(R.id.drawpadview_player)).mLineInfos;
        assertEquals(2, sung.size());
        assertEquals("你在我的身边", sung.get(0).getStr());
        assertEquals("我们一起唱歌", sung.get(1).getStr());
        assertEquals("the second line starts 3 s after the first, as in the song", 3000, sung.get(1).getBeginTime());
        // The second line starts at 3000 ms and ends at 7500 ± 100 ms, so it lasts about 4500 ms.
        assertEquals("and runs to the end", 7500, sung.get(1).getBeginTime() + sung.get(1).getDuration(), 100);

        // exported at the dialog's 720 and handed to the preview
        edit.findViewById(R.id.rightText).performClick();
        // Saving from the export dialog starts the export; awaitPreview then returns the file that
        // was made.
        ShadowDialog.getLatestDialog().findViewById(R.id.saveText).performClick();
        File video = awaitPreview(edit);
        // The exported file must carry both a video and an audio stream.
        assertEquals("video,audio", streams(video));
        assertEquals(7.5, duration(video), 0.3);
        assertEquals(720, size(video)[0]);
    }

    @Test
    public void aSongsLinesAreExtractedFromAVideo() throws Exception {
        File song = video("song.mp4", "black", 6, 440);

        // the player has read the video; the whole of it is recognised
        VideoTrimActivity trim = openTrim("提取歌词", song);
        trim.findViewById(R.id.rightText).performClick();
        // The trim screen starts recognition only after its own work finishes, so the test waits
        // for a started activity to appear.
        waitFor(() -> shadowOf(trim).peekNextStartedActivity() != null);
        ShadowActivity.IntentForResult convert = shadowOf(trim).getNextStartedActivityForResult();
        AudioConvertTextActivity converter = next(trim, AudioConvertTextActivity.class);
        waitFor(converter::isFinishing, 500);
        shadowOf(trim).receiveResult(convert.intent, shadowOf(converter).getResultCode(), shadowOf(converter).getResultIntent());

        ExtractLyricActivity lyric = next(trim, ExtractLyricActivity.class);
        // Each line carries a [mm:ss.cc] timestamp; the two lines start at 0 s and at 4 s.
        assertEquals("[00:00.00]今天天气很好\n[00:04.00]我们一起出发\n",
                ((TextView) lyric.findViewById(R.id.extract_lyric_edit)).getText().toString());
        lyric.findViewById(R.id.rightText).performClick();
        ClipboardManager clipboard = (ClipboardManager) lyric.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy on the clipboard drops the final newline that the edit box text has.
        assertEquals("[00:00.00]今天天气很好\n[00:04.00]我们一起出发", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** A note size dragged before any note is picked: the export is refused, and once a note is picked it runs. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anExportRefusedForWantOfANoteLeavesTheNextExportFree() throws Exception {
        // One caption covering the whole 3 s tone, 0 to 3000 ms.
        Subtitle line = new Subtitle();
        line.setText("今天天气很好");
        line.setStartTimeMs(0);
        line.setEndTimeMs(3000);
        AV av = new AV();
        av.setAudioPath(tone("song.m4a", 440, 3).getPath());
        av.setDuration(3000);
        av.setSubtitles(new ArrayList<>(List.of(line)));
        av.setTextEffect(50);
        Activity host = start(Activity.class, null);
        // A draft editor is opened directly, without the picker and speech step.
        AudioSubtitleEditActivity.start(host, av, false);
        AudioSubtitleEditActivity edit = next(host, AudioSubtitleEditActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // the sticker panel's note size, dragged while no note is picked
        edit.findViewById(R.id.text_video_edit_tiezhi).performClick();
        ViewPager pages = edit.findViewById(R.id.effectViewPager);
        waitFor(() -> pages.getChildCount() > 0);
        SeekBar noteSize = pages.findViewById(R.id.seekBar);
        // The seek bar's listener is called directly with progress 60 and fromUser true, just as a
        // drag would call it.
        shadowOf(noteSize).getOnSeekBarChangeListener().onProgressChanged(noteSize, 60, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        edit.findViewById(R.id.rightText).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.saveText).performClick();
        // The failed export's toast is posted to the main looper; idling delivers it before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("视频合成失败，请重试~", ShadowToast.getTextOfLatestToast());

        // a note picked, and saved again
        ((GridView) pages.findViewById(R.id.gridView)).performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        edit.findViewById(R.id.rightText).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.saveText).performClick();
        // The same editor now exports, which shows the earlier failure left nothing blocking a new
        // export.
        assertEquals(3.0, duration(awaitPreview(edit)), 0.3);
    }

    /** A draft whose music file is gone is exported without the music. */
    @Test
    public void aDraftWhoseMusicIsGoneIsExportedWithoutIt() throws Exception {
        Music gone = new Music();
        gone.setId("deleted");
        // This path is in the import folder, but no file is ever written to it.
        gone.setPath(new File(FileManager.get().getMusicImportPath(), "deleted.mp3").getPath());
        gone.setStartPosition(0);
        gone.setEndPosition(3);
        AV av = new AV();
        av.setAudioPath(tone("voice.m4a", 440, 3).getPath());
        av.setDuration(3000);
        av.setSubtitles(new ArrayList<>());
        av.setMusic(gone);
        Activity host = start(Activity.class, null);
        AudioSubtitleEditActivity.start(host, av, true);
        AudioSubtitleEditActivity edit = next(host, AudioSubtitleEditActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        edit.findViewById(R.id.rightText).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.saveText).performClick();
        File video = awaitPreview(edit);
        assertEquals("video,audio", streams(video));
        // The video takes its sound from the 3 s voice track, so it still has an audio stream and
        // lasts 3.0 ± 0.3 s.
        assertEquals(3.0, duration(video), 0.3);
    }

    /**
     * Collects the caption texts in list order, so that they can be compared with one list
     * literal.
     */
    private static List<String> texts(List<Subtitle> subtitles) {
        List<String> texts = new ArrayList<>();
        for (Subtitle subtitle : subtitles) {
            texts.add(subtitle.getText());
        }
        return texts;
    }
}
