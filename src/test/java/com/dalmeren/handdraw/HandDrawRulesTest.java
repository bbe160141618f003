package com.dalmeren.handdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.dalmeren.common.FileManager;
import com.dalmeren.ui.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.valnero.animation.widget.handdraw.HandDrawObject;
import com.valnero.animation.widget.handdraw.PicHandDrawInfo;
import com.valnero.animation.widget.handdraw.TextHandDrawInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Hand-draw rules: a category's elements page by page, a search that finds nothing, and the order
 * in which a scene's objects are drawn over time.
 */
@RunWith(RobolectricTestRunner.class)
public class HandDrawRulesTest extends HandDrawTestBase {

    @Test
    public void aCategoryShowsItsPageAndLoadMoreStopsAtTheLastPage() {
        ElementSelectActivity select = start(ElementSelectActivity.class, null);
        ViewPager pager = select.findViewById(R.id.viewpager);
        // The server lists three categories, and each gets a tab.
        assertEquals("one tab a category", 3, pager.getAdapter().getCount());
        RecyclerView grid = select.findViewById(R.id.listView);
        // The first category's first page holds three elements.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);

        // the first page was the last: pulling up asks for nothing more
        SmartRefreshLayout refresh = select.findViewById(R.id.smartRefreshView);
        pull(refresh, -400);
        assertEquals("没有更多啦~", ShadowToast.getTextOfLatestToast());
        assertEquals(3, grid.getAdapter().getItemCount());

        // pulling down loads the first page again in place of the list, not after it
        pull(refresh, 400);
        // The refresh header is the layout's first child: shown while the reload runs, gone when
        // it ends.
        View header = refresh.getChildAt(0);
        assertEquals(View.VISIBLE, header.getVisibility());
        waitFor(() -> header.getVisibility() == View.GONE);
        // Still 3, not 6: the reloaded page replaces the list.
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void aSearchThatFindsNothingShowsTheNoticeInPlaceOfTheGrid() {
        ElementSearchActivity search = start(ElementSearchActivity.class, null);
        AutoCompleteTextView input = search.findViewById(R.id.searchEdit);
        View empty = search.findViewById(R.id.empty);
        View refresh = search.findViewById(R.id.smartRefreshView);
        RecyclerView grid = search.findViewById(R.id.listView);

        // A keyword the server has no elements for.
        input.setText("火箭");
        search.findViewById(R.id.searchTv).performClick();
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, refresh.getVisibility());

        input.setText("猫");
        search.findViewById(R.id.searchTv).performClick();
        // This keyword matches exactly one element.
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, refresh.getVisibility());

        // loading more after the last result adds nothing and keeps what was found
        pull(refresh, -400);
        SmartRefreshLayout layout = (SmartRefreshLayout) refresh;
        // The load-more footer is the layout's last child.
        View footer = layout.getChildAt(layout.getChildCount() - 1);
        assertEquals(View.VISIBLE, footer.getVisibility());
        waitFor(() -> footer.getVisibility() == View.GONE);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void aScenesObjectsAreDrawnOneAfterAnotherAndLeaveWhenTheSceneEnds() throws Exception {
        HandDrawActivity hand = openHandDraw(narration());
        File first = picture("first.png");
        File second = picture("second.png");
        // Picked elements join the scene of the first sentence in the order they were picked.
        pickElement(hand, first);
        pickElement(hand, second);

        // sentence 1 and the two pictures make scene 1 (0-2 s), sentence 2 is scene 2 (2-4 s)
        List<HandDrawObject> board = hand.playerView.mShouHuiView.mHandDrawObjects;
        assertEquals(4, board.size());
        HandDrawObject sentence1 = board.get(0);
        HandDrawObject picture1 = board.get(1);
        HandDrawObject picture2 = board.get(2);
        HandDrawObject sentence2 = board.get(3);
        assertEquals("从前有座山", ((TextHandDrawInfo) sentence1.getHandDrawInfo()).getStr());
        assertEquals(first.getPath(), ((PicHandDrawInfo) picture1.getHandDrawInfo()).getPath());
        assertEquals(second.getPath(), ((PicHandDrawInfo) picture2.getHandDrawInfo()).getPath());
        assertEquals("山里有座庙", ((TextHandDrawInfo) sentence2.getHandDrawInfo()).getStr());

        // each one starts when the one before it is fully drawn (0.7 s at most each)
        assertEquals(0, sentence1.mAppearBeginTimeUs);
        assertEquals(700_000, picture1.mAppearBeginTimeUs);
        assertEquals(1_400_000, picture2.mAppearBeginTimeUs);
        // Sentence 2 starts at its subtitle's 2 s and not at 2.1 s, where the chain 1.4 + 0.7
        // would end.
        assertEquals(2_000_000, sentence2.mAppearBeginTimeUs);

        // while the first picture is drawn, the sentence stands complete and the second waits
        long midFirstPicture = 1_050_000;
        assertEquals(1f, sentence1.getDrawProgress(midFirstPicture), 0);
        float progress = picture1.getDrawProgress(midFirstPicture);
        assertTrue(progress > 0 && progress < 1);
        assertEquals(0f, picture2.getDrawProgress(midFirstPicture), 0);

        // all of scene 1 stays to its end and leaves when sentence 2 starts
        for (HandDrawObject object : board.subList(0, 3)) {
            assertEquals(1f, object.getDrawProgress(1_990_000), 0);
            // Progress drops to 0 at exactly 2 s, not after it.
            assertEquals(0f, object.getDrawProgress(2_000_000), 0);
        }
    }

    private static void pickElement(HandDrawActivity hand, File picture) {
        hand.findViewById(R.id.menuElement).performClick();
        Intent pick = shadowOf(hand).getNextStartedActivityForResult().intent;
        // Hands back a path the way the element screen does, so no download is needed.
        shadowOf(hand).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", picture.getPath()));
    }

    /** A black ring on a transparent square, as the elements are. */
    private static File picture(String name) throws Exception {
        // A 200 px square with a ring of radius 80 and stroke 8, well inside the edges.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        new Canvas(bitmap).drawCircle(100, 100, 80, paint);
        File file = new File(FileManager.get().getTempRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Drags on the refresh layout by dy pixels: down to refresh, up to load more. */
    private static void pull(View layout, int dy) {
        // All events share one down time, and the moves come 50 ms apart: half of dy, then all of
        // it.
        long time = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x, y + dy / 2f, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
