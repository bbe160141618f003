/*
 * Lets the user pick a hand-draw gesture from a grid and set a 0..1 value with a seek bar,
 * reporting both to the settings listener. Entries are copies taken from the static gestureTable.
 * By default the first two table entries (ids -1 and -2) are left out, and enableAllGestures adds
 * them back. Selection is tracked by gesture id in gestureId, and refreshViews re-marks the grid
 * and seek bar from gestureId and progress. initView must build the adapter in loadGestures before
 * setupViews attaches it.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.SeekBar;

import com.dalmeren.subtitles.adapter.GestureAdapter;
import com.dalmeren.subtitles.entity.GestureInfo;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.ArrayList;

public class SettingHandDrawGestureFragment extends BaseView implements View.OnClickListener {
    private GestureAdapter gestureAdapter;
    private ArrayList<GestureInfo> gestures;
    /**
     * Only used to debounce seek-bar changes; it handles no messages of its own.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private SeekBar seekBar;
    /**
     * Id of the selected gesture, not a grid position; -1 matches the first table entry, which is
     * hidden unless all gestures are enabled.
     */
    private int gestureId = -1;
    /**
     * Seek-bar value in 0..1, scaled by 100 for the bar; only applySettings changes it.
     */
    private float progress = 1f;
    private boolean showAll = false;

    public int getGestureId() {
        return gestureId;
    }

    public GestureInfo getSelectedGestureInfo() {
        // Searches the displayed entries, so it returns null when gestureId is not among them, for
        // example -1 in the default list.
        for (int i = 0; i < gestures.size(); i++) {
            if (gestures.get(i).getId() == gestureId) {
                return gestures.get(i);
            }
        }
        return null;
    }

    @Override
    public void onClick(View view) {

    }

    public SettingHandDrawGestureFragment(@NonNull Context context) {
        super(context);
    }

    /**
     * 禁止父控件拦截触摸事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The parent, and through it each ancestor, stops intercepting for the rest of the current
        // touch gesture, so seek-bar drags reach this view. getParent is used without a null
        // check, so the view must be attached.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }

    private void loadGestures() {
        // Each build starts with nothing chosen; in the default list no entry has id -1, so no
        // cell is marked.
        gestureId = -1;
        gestures = new ArrayList<>();
        if (showAll) {
            for (int i = 0; i < gestureTable.length; i++) {
                gestures.add(gestureTable[i].copy());
            }
        } else {
            // Starting at 2 skips ids -1 and -2, leaving 12 gestures with ids 0 to 11.
            for (int i = 2; i < gestureTable.length; i++) {
                gestures.add(gestureTable[i].copy());
            }
        }

        for (GestureInfo gestureInfo : gestures) {
            gestureInfo.setSelected(gestureInfo.getId() == gestureId);
        }

        gestureAdapter = new GestureAdapter(getContext(), gestures);

        gestureAdapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                for (int i = 0; i < gestures.size(); i++) {
                    gestures.get(i).setSelected(i == position);
                }

                // The id, not the position, is stored and sent: tapping position 0 of the default
                // list sends 0, but with all gestures shown the same cell holds id -1.
                gestureId = gestures.get(position).getId();
                gestureAdapter.notifyDataSetChanged();
                sendSettingChanged(51, gestureId);
            }
        });
    }

    /**
     * UI布局
     */
    private void setupViews() {
        GridView gestureListView = findViewById(R.id.gesture_list_view);
        gestureListView.setAdapter(gestureAdapter);

        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (fromUser) {
                    // Dropping pending posts before re-posting sends only the last value, once the
                    // bar has rested for 200 ms.
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // This local shadows the field; a bar value of 75 is sent as 0.75f.
                            float progress = value * 1.0f / 100;
                            sendSettingChanged(52, progress);
                        }
                    }, 200);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        refreshViews();
    }

    /**
     * 根据绘制参数修改UI
     */
    private void refreshViews() {
        if (gestures != null && gestures.size() > 0) {
            for (int i = 0; i < gestures.size(); i++) {
                gestures.get(i).setSelected(gestures.get(i).getId() == gestureId);
                int id = gestures.get(i).getId();
            }
        }
        // Needs gestureAdapter, so loadGestures must have run first.
        gestureAdapter.notifyDataSetChanged();
        if (seekBar != null) {
            // The cast truncates, so 0.755f gives 75.
            seekBar.setProgress((int) (progress * 100));
        }
    }

    @Override
    protected void initView(Context context) {
        FrameLayout.inflate(context, R.layout.fragment_setting_hand_draw_gesture, this);

        loadGestures();
        setupViews();
    }

    public void applySettings(int gestureId, float progress) {
        // An id absent from the displayed list is still stored but leaves no cell selected.
        this.gestureId = gestureId;
        this.progress = progress;
        refreshViews();
    }

    public void enableAllGestures() {
        showAll = true;

        // Refills the same list in place rather than building a new one as loadGestures does; the
        // existing gestureAdapter is only notified, not rebuilt.
        gestures.clear();

        if (showAll) {
            for (int i = 0; i < gestureTable.length; i++) {
                gestures.add(gestureTable[i].copy());
            }
        } else {
            for (int i = 2; i < gestureTable.length; i++) {
                gestures.add(gestureTable[i].copy());
            }
        }

        // The current gestureId is kept, so a selection survives the switch, and an id of -1 now
        // marks the first cell.
        for (GestureInfo gestureInfo : gestures) {
            gestureInfo.setSelected(gestureInfo.getId() == gestureId);
        }

        gestureAdapter.notifyDataSetChanged();
    }

    public static GestureInfo findGestureById(int gestureId) {
        // Searches the full table, hidden entries included, returning a copy or null for an
        // unknown id.
        for (int i = 0; i < gestureTable.length; i++) {
            if (gestureTable[i].getId() == gestureId) {
                return gestureTable[i].copy();
            }
        }
        return null;
    }

    /**
     * Order matters: the first two entries are the ones loadGestures skips by index, so moving
     * them changes what the default grid shows.
     */
    private static final GestureInfo[] gestureTable = {
            new GestureInfo(-1, R.drawable.text_no_ico, 0, 0, 0, 0),
            new GestureInfo(-2,R.drawable.gesture_use_quanju, 0, 0, 0, 0),
            new GestureInfo(0, R.drawable.penhand1, 699, 1200, 42, 182),
            new GestureInfo(1, R.drawable.penhand2, 452, 1008, 26, 94),
            new GestureInfo(2, R.drawable.penhand3, 1229, 1336, 127, 360),
            new GestureInfo(3, R.drawable.penhand4, 716, 1020, 54, 128),
            new GestureInfo(4, R.drawable.penhand5, 1229, 1336, 334, 424),
            new GestureInfo(5, R.drawable.penhand6, 900, 1066, 354, 50),
            new GestureInfo(6, R.drawable.draghand1, 653, 1100, 651, 16),
            new GestureInfo(7, R.drawable.draghand2, 671, 1100, 15, 8),
            new GestureInfo(8, R.drawable.draghand3, 259, 1100, 144, 251),
            new GestureInfo(9, R.drawable.draghand4, 743, 1100, 690, 5),
            new GestureInfo(10, R.drawable.draghand5, 316, 1033, 166, 4),
            new GestureInfo(11, R.drawable.draghand6, 299, 987, 86, 9),
    };


    public String getMenuName() {
        return "hand_draw_gesture";
    }
}
