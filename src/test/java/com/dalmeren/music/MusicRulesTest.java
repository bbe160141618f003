/*
 * Checks the music screens against a local media store and the test server. The local list must
 * put imported folder files first, drop non-audio files, split "author - title" names and filter
 * case-insensitively by name or author. A search with no results must clear the list, show the tip
 * and still record the keyword. Loading more after a search must end at once. A failed link
 * download must leave no file, an empty list and no open loading dialog.
 */
package com.dalmeren.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.music.entity.Music;
import com.dalmeren.prev.JobTestBase;
import com.dalmeren.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Music rules: the local scan's order and filter, a search that finds nothing, a download that fails.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicRulesTest extends JobTestBase {

    /** The device's audio as the media store lists it: two songs and a text file. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Returning true marks the provider as loaded, so queries can reach it.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Projection, selection and sort order are ignored, and every query returns the same
            // three rows. Any filtering or ordering seen in the list therefore comes from the app.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE});
            // 5,000,000 bytes is over 800 KB, so this name is split into author "Jay" and title
            // "Sunny Day.mp3", replacing the "<unknown>" artist.
            cursor.addRow(new Object[]{1, "Jay - Sunny Day.mp3", "<unknown>", "/sdcard/Music/a.mp3", 185000, 5000000});
            // Only 1000 bytes, so the full name is kept, and the artist "Lin" is what the author
            // filter matches.
            cursor.addRow(new Object[]{2, "voice memo.m4a", "Lin", "/sdcard/Music/b.m4a", 3000, 1000});
            // A non-audio entry, which the scan must leave out.
            cursor.addRow(new Object[]{3, "readme.txt", "", "/sdcard/Music/readme.txt", 0, 10});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void localScanListsFolderFilesFirstAndFiltersByNameOrAuthor() throws Exception {
        // Registered under the media store's authority "media", so the app's MediaStore queries
        // are answered by the provider above.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // A 16-byte file in the import folder, which the scan must list before the media-store
        // songs.
        try (FileOutputStream out = new FileOutputStream(new File(FileManager.get().getMusicImportPath(), "intro.mp3"))) {
            out.write(new byte[16]);
        }

        MusicLocalActivity activity = Robolectric.buildActivity(MusicLocalActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        // The scan fills the adapter asynchronously.
        waitFor(() -> list.getAdapter().getCount() > 0);

        // the text file is left out; "author - title" is split for files over 800 KB only
        assertEquals(List.of("intro.mp3", "voice memo.m4a", "Sunny Day.mp3"), names(list));
        assertEquals("Jay", ((Music) list.getAdapter().getItem(2)).getAuthor());

        EditText search = activity.findViewById(R.id.searchEdit);
        // A lowercase keyword must still match the author "Jay", and "LIN" below must match "Lin":
        // the filter ignores case.
        search.setText("jay");
        assertEquals(List.of("Sunny Day.mp3"), names(list));
        search.setText("LIN");
        assertEquals(List.of("voice memo.m4a"), names(list));
        // A keyword of only spaces acts as no filter and shows all three songs again.
        search.setText("  ");
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void searchThatFindsNothingClearsTheListShowsTheTipAndKeepsTheKeyword() throws Exception {
        MusicSearchActivity activity = Robolectric.buildActivity(MusicSearchActivity.class).setup().get();
        TextView tip = activity.findViewById(R.id.tipText);
        ListView list = activity.findViewById(R.id.listView);
        // a search the server answers with a song first, so the empty answer below comes from
        // the same working connection
        ((TextView) activity.findViewById(R.id.searchEdit)).setText("晴天");
        // The first search returns one song, which proves the server answers before the empty
        // search is made.
        activity.findViewById(R.id.searchTv).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        ((TextView) activity.findViewById(R.id.searchEdit)).setText("无此歌曲");
        activity.findViewById(R.id.searchTv).performClick();
        // Just after the click the tip is still hidden, because the empty result arrives
        // asynchronously.
        assertEquals(View.GONE, tip.getVisibility());
        waitFor(() -> tip.getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, activity.findViewById(R.id.smartRefreshView).getVisibility());
        assertEquals(0, list.getAdapter().getCount());
        // The history lists keywords in search order, each followed by a comma, and records the
        // keyword that found nothing too.
        assertEquals("晴天,无此歌曲,", activity.getSharedPreferences("search_history", 0).getString("history", ""));
    }

    @Test
    public void loadingMoreAfterASearchAsksForNothingMore() {
        MusicSearchActivity activity = Robolectric.buildActivity(MusicSearchActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        ((TextView) activity.findViewById(R.id.searchEdit)).setText("晴天");
        activity.findViewById(R.id.searchTv).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);

        // the search answer holds every result: pulling up ends at once
        View refresh = activity.findViewById(R.id.smartRefreshView);
        // A synthetic upward drag of 400 px from the centre over 150 ms, which pulls the refresh
        // view into loading more.
        long time = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        float y = refresh.getHeight() / 2f;
        refresh.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x, y - 200, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, x, y - 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, x, y - 400, 0));
        assertEquals("没有更多啦~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedLinkDownloadLeavesNothingBehind() throws Exception {
        // A bare BaseActivity hosts the fragment. commitNow attaches it at once, so getView is not
        // null on the next line.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        MusicDownloadFragment fragment = new MusicDownloadFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View view = fragment.getView();

        // a song that the server doesn't have
        String url = server.url() + "/files/music/999.mp3";
        ((TextView) view.findViewById(R.id.input)).setText(url);
        view.findViewById(R.id.downloadTv).performClick();
        // Waits for whatever toast the download ends with, then checks that it is the failure
        // text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        // nothing is written under the download's name, music_<hash>, or a partial file of it
        String[] imported = new File(FileManager.get().getMusicImportPath()).list((dir, name) -> name.startsWith("music_"));
        assertEquals(0, imported.length);
        ListView list = view.findViewById(R.id.listView);
        assertEquals(0, list.getAdapter().getCount());
        // With no downloads listed, the empty view must be shown.
        assertEquals(View.VISIBLE, view.findViewById(R.id.emptyView).getVisibility());
        // the loading dialog is gone
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Reads names through the adapter, so the result reflects the current filter.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Music) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }
}
