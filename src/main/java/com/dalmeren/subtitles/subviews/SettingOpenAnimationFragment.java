/*
 * Lets the user pick one of ten opening animation styles from a horizontal list and set its
 * duration with a seek bar. A tap on a style marks it selected, reports code 43 with the style
 * index and redraws the duration bar, which stays hidden while style 0 is chosen. Seek bar moves
 * map progress to seconds; moves by the user redraw the label at once and report code 44 after 200
 * ms without further change, while moves made by code only queue a redraw. setAnimation loads a
 * saved style and duration and needs the views built in initView.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalmeren.music.entity.OpenAnimationConfig;
import com.dalmeren.subtitles.adapter.OpenAnimationAdapter;
import com.dalmeren.subtitles.entity.OpenAnimationInfo;
import com.dalmeren.subtitles.entity.SettingItem;
import com.dalmeren.ui.R;
import com.dalmeren.util.ScreenUtils;
import com.dalmeren.view.ItemClickListener;

import java.util.ArrayList;

/**
 * 开屏动画设置：选择动画样式，并调整动画时长.
 */

public class SettingOpenAnimationFragment extends BaseView {


    /**
     * Each entry's index equals its list position, which lets the tap handler mark the selection
     * by position.
     */
    private ArrayList<OpenAnimationInfo> animations;
    private RecyclerView recyclerView;
    private OpenAnimationAdapter animationAdapter;
    private int animationIndex;
    private float duration;
    private View durationBar;
    TextView durationView;
    SeekBar seekBar;
    /**
     * Posts to the looper of the thread that constructs the view; scheduleUpdate clears it before
     * every post, so at most one delayed task is pending.
     */
    private Handler handler = new Handler();

    public SettingOpenAnimationFragment(@NonNull Context context) {
        super(context);
    }

    public int getAnimationIndex() {
        return animationIndex;
    }

    /**
     * Sets style and duration without reporting anything, then defers the redraw so the label is
     * placed from the seek bar's width as it is 200 ms later; that redraw also moves the seek bar
     * to match duration.
     */
    public void setAnimation(OpenAnimationConfig config) {
        animationIndex = config.getOpenAnimationStyle();
        duration = config.getOpenAnimationDuration();
        scheduleUpdate(false);
        refreshSelection();
    }

    /**
     * Clears first so a second load does not duplicate entries; indices 0 to 9 are added in order.
     */
    private void loadAnimations() {
        if (animations == null)
            animations = new ArrayList<>();
        animations.clear();

        OpenAnimationInfo animationInfo0 = new OpenAnimationInfo(0, "无", R.drawable.text_no64_ico);
        animations.add(animationInfo0);

        OpenAnimationInfo animationInfo1 = new OpenAnimationInfo(1, "上下开屏", R.drawable.kaichangdonghua_1);
        animations.add(animationInfo1);
        OpenAnimationInfo animationInfo2 = new OpenAnimationInfo(2, "左右开屏", R.drawable.kaichangdonghua_2);
        animations.add(animationInfo2);
        OpenAnimationInfo animationInfo3 = new OpenAnimationInfo(3, "模糊到清晰", R.drawable.kaichangdonghua_3);
        animations.add(animationInfo3);
        OpenAnimationInfo animationInfo4 = new OpenAnimationInfo(4, "从左到右", R.drawable.kaichangdonghua_4);
        animations.add(animationInfo4);
        OpenAnimationInfo animationInfo5 = new OpenAnimationInfo(5, "从右到左", R.drawable.kaichangdonghua_5);
        animations.add(animationInfo5);
        OpenAnimationInfo animationInfo6 = new OpenAnimationInfo(6, "从上到下", R.drawable.kaichangdonghua_6);
        animations.add(animationInfo6);
        OpenAnimationInfo animationInfo7 = new OpenAnimationInfo(7, "从下到上", R.drawable.kaichangdonghua_7);
        animations.add(animationInfo7);
        OpenAnimationInfo animationInfo8 = new OpenAnimationInfo(8, "从中间到四周", R.drawable.kaichangdonghua_8);
        animations.add(animationInfo8);
        OpenAnimationInfo animationInfo9 = new OpenAnimationInfo(9, "圆形展开", R.drawable.kaichangdonghua_9);
        animations.add(animationInfo9);

    }

    /**
     * For code-driven changes only a delayed redraw with animate true is queued. For user drags
     * the label follows the thumb at once without calling setProgress, and the report is
     * debounced: each move cancels the pending one, so only a duration that stays put for 200 ms
     * is sent, with menuIndex -1.
     */
    private void scheduleUpdate(boolean userInput) {
        if (!userInput) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateDurationBar(true);
                }
            }, 200);

        } else {
            updateDurationBar(false);
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SettingItem durationItem = new SettingItem();
                    durationItem.setValue(duration + "");
                    durationItem.menuName = getMenuName();
                    durationItem.menuIndex = String.valueOf(-1);
                    sendSettingChanged(44, durationItem);
                }
            }, 200);
        }

    }

    /**
     * Matches entries by their index against animationIndex, not by position; needs the list and
     * adapter created in initView.
     */
    public void refreshSelection() {
        for (int i = 0; i < animations.size(); i++) {
            animations.get(i).setSelected(animations.get(i).getIndex() == animationIndex);
        }
        animationAdapter.notifyDataSetChanged();
    }

    private boolean isAnimationEnabled() {
        return animationIndex != 0;
    }

    @Override
    protected void initView(Context context) {
        View root = inflate(context, R.layout.fragment_setting_open_animation, this);
        loadAnimations();

        bindViews(root);
    }

    private void bindViews(View root) {
        recyclerView = root.findViewById(R.id.gridView);
        animationAdapter = new OpenAnimationAdapter(getContext(), animations);
        // Reports before animationIndex changes, then redraws with animate true, which also resets
        // the seek bar from duration; choosing style 0 hides the bar instead.
        animationAdapter.setOnItemClickListener(new ItemClickListener<OpenAnimationInfo>() {
            @Override
            public void onItemClick(int i, OpenAnimationInfo gridItem) {
                for (int j = 0; j < animations.size(); j++) {
                    animations.get(j).setSelected(j == i);
                }
                SettingItem backgroundItem = new SettingItem();
                backgroundItem.setValue(gridItem.getIndex() + "");
                backgroundItem.menuName = getMenuName();
                backgroundItem.menuIndex = String.valueOf(i);
                sendSettingChanged(43, backgroundItem);
                animationAdapter.notifyDataSetChanged();
                animationIndex = gridItem.getIndex();
                updateDurationBar(true);
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Seven pixels on each side, so neighbouring items sit 14 px apart.
                outRect.set(7, 0, 7, 0);
            }
        });
        recyclerView.setAdapter(animationAdapter);
        durationBar = root.findViewById(R.id.adjust_duration_bar);
        durationView = root.findViewById(R.id.animation_duration_view);
        seekBar = root.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 50 gives 1.5 s and progress 100 gives 3.0 s.
                duration = progress * 3f / 100f;
                scheduleUpdate(fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Centres the label over the thumb: the track starts 15 dp in from each end of the seek bar,
     * so with a 1000 px bar at x 0, 15 dp equal to 45 px and a duration of 1.5 s, the track is 910
     * px, the point is 45 + 455 = 500 px, and taking off half of 60 dp (90 px) gives a margin of
     * 410 px.
     */
    private void updateDurationBar(boolean animate) {
        if (!isAnimationEnabled()) {
            durationBar.setVisibility(GONE);
            return;
        }
        durationBar.setVisibility(VISIBLE);
        durationView.setText(String.format("%.1f", duration) + "s");


        float leftMargin = ScreenUtils.dpToPx(getContext(), 15f);

        float progressWith = seekBar.getWidth() - leftMargin * 2;
        float left = leftMargin + seekBar.getX() + duration * progressWith / 3.0f;
        float newBarLeftPosition = left - ScreenUtils.dpToPx(getContext(), 60f) / 2;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) durationView.getLayoutParams();
        params.leftMargin = (int) newBarLeftPosition;
        // Only code-driven redraws move the seek bar, converting back with duration * 100 / 3
        // truncated to int, so 1.5 s becomes progress 50.
        if (animate)
            seekBar.setProgress((int) (duration * 100 / 3));
        durationView.setLayoutParams(params);

    }

    /**
     * Sent as menuName with both reports.
     */
    public String getMenuName() {
        return "open";
    }

}
