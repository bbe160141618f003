/*
 * Checks the lyric screens against the test server. The song search must refuse a blank keyword
 * and report no results. It must then list songs as "title - artist" and let two taps pick a range
 * of lines, with the audio length shown in the tip. Recognised words must be written out as LRC
 * lines, and blank text must not be copied to the clipboard. A last check makes sure a new
 * scrolling-lyric renderer does not move the lines of one already built.
 */
package com.dalmeren.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import app.lyric.effect.ScrollLyricRenderer;

import com.dalmeren.music.SearchSongActivity;
import com.dalmeren.music.entity.Music;
import com.dalmeren.prev.JobTestBase;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.LyricLine;
import com.dalmeren.ui.R;
import com.valnero.animation.data.LineInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/**
 * The lyric search's refusals and its choice of lines, and the recognised lines written as LRC.
 */
@RunWith(RobolectricTestRunner.class)
public class LyricRulesTest extends JobTestBase {

    @Test
    public void searchRefusesAnEmptyKeywordAndPicksARangeOfLines() throws Exception {
        // A 5-second 440 Hz tone, whose length shows up as the 5 seconds in the tips below.
        File voice = tone("voice.m4a", 440, 5);
        Music music = new Music();
        music.setName("晴天小调");
        AV av = new AV();
        av.setMusic(music);
        Activity host = start(Activity.class, null);
        // The AV's music name is passed along and prefills the keyword.
        SearchSongActivity.start(host, voice.getPath(), av);
        SearchSongActivity search = next(host, SearchSongActivity.class);
        TextView keyword = search.findViewById(R.id.search_song_edit);
        TextView tip = search.findViewById(R.id.search_song_tip);
        assertEquals("the music's name is searched by default", "晴天小调", keyword.getText().toString());

        // A keyword of only a space is treated as empty and answered with a toast, with no request
        // made.
        keyword.setText(" ");
        search.findViewById(R.id.search_song_btn).performClick();
        assertEquals("请输入歌名或歌词", ShadowToast.getTextOfLatestToast());
        keyword.setText("无此歌曲");
        search.findViewById(R.id.search_song_btn).performClick();
        waitFor(() -> "暂无搜索结果".equals(tip.getText().toString()));
        keyword.setText("林夏");
        search.findViewById(R.id.search_song_btn).performClick();
        waitFor(() -> "选择一首歌".equals(tip.getText().toString()));
        ListView songs = search.findViewById(R.id.search_song_list);
        assertEquals("出发 - 林夏", ((TextView) songs.getAdapter().getView(1, null, songs)).getText().toString());

        // Confirming before any lines are chosen is refused with a toast.
        search.findViewById(R.id.rightText).performClick();
        assertEquals("请先选择歌词", ShadowToast.getTextOfLatestToast());
        shadowOf(songs).performItemClick(0);
        ListView lines = search.findViewById(R.id.search_song_lyric_list);
        assertEquals("点选起始句和结束句，音频时长5秒", tip.getText().toString());
        // an end before the start is taken as the start; a third tap starts a new choice
        shadowOf(lines).performItemClick(3);
        shadowOf(lines).performItemClick(1);
        assertEquals("已选3句，音频时长5秒", tip.getText().toString());
        shadowOf(lines).performItemClick(0);
        assertEquals("已选1句，音频时长5秒", tip.getText().toString());
        // Each lyric row shows its start time in [mm:ss.xx] form before the text.
        assertEquals("[00:00.50] 晴天的风吹过窗台", ((TextView) lines.getAdapter().getView(0, null, lines)).getText().toString());
        assertFalse(search.isFinishing());
    }

    @Test
    public void recognisedLinesAreWrittenAsLrcAndEmptyTextIsNotCopied() {
        // Times are in milliseconds, so 61500 ms is 1 min 1.50 s, written [01:01.50].
        ArrayList<LyricLine> words = new Gson().fromJson("[{\"word\":\"开始\",\"startTime\":0,\"endTime\":4000},"
                + "{\"word\":\"一分钟后\",\"startTime\":61500,\"endTime\":64000}]", new TypeToken<ArrayList<LyricLine>>() {}.getType());
        Activity host = start(Activity.class, null);
        ExtractLyricActivity.start(host, words);
        ExtractLyricActivity lyric = next(host, ExtractLyricActivity.class);
        TextView text = lyric.findViewById(R.id.extract_lyric_edit);
        assertEquals("[00:00.00]开始\n[01:01.50]一分钟后\n", text.getText().toString());

        // Text made only of whitespace counts as no lyric, so it gets a toast and no clip is set.
        text.setText("  \n");
        lyric.findViewById(R.id.rightText).performClick();
        assertEquals("暂无歌词", ShadowToast.getTextOfLatestToast());
        assertFalse(((ClipboardManager) lyric.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNewLyricLayoutLeavesTheWidthOfOneAlreadyDrawing() {
        // The second, much longer lyric is laid out after the first, and the first line's centre
        // must not move. The later layout must not change the first renderer's width.
        ScrollLyricRenderer first = new ScrollLyricRenderer(lyric("晴天的风"));
        float centre = first.lineRect(0).centerX();
        new ScrollLyricRenderer(lyric("晴天的风吹过窗台晴天的风吹过窗台晴天的风吹过窗台晴天的风吹过窗台"));
        assertEquals(centre, first.lineRect(0).centerX(), 0.5f);
    }

    /**
     * A single untimed line at text size 60.
     */
    private static ArrayList<LineInfo> lyric(String text) {
        LineInfo line = new LineInfo();
        line.setStr(text);
        line.setTextSize(60);
        ArrayList<LineInfo> lines = new ArrayList<>();
        lines.add(line);
        return lines;
    }
}
