/*
 * Lets the user pick a danmu scroll direction, stored as the loop animation id of a
 * TitleAnimation, and set its interval on a seek bar scaled from 0 to 10 seconds. The item list is
 * filled only when both the view and settings exist, from onCreateView, setSettings or refresh. A
 * tap stores the id, sends event 38 and schedules updateDurationView, which shows the interval bar
 * only for a real direction and places the label over the thumb. Dragging the bar writes the new
 * interval back into settings.
 */
package com.dalmeren.subtitles.subviews;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalmeren.common.BaseFragment;
import com.dalmeren.subtitles.adapter.SettingAnimationAdapter;
import com.dalmeren.subtitles.entity.TitleAnimationInfo;
import com.dalmeren.subtitles.entity.TitleAnimation;
import com.dalmeren.ui.R;
import com.dalmeren.util.ScreenUtils;
import com.dalmeren.view.ItemClickListener;

import java.util.ArrayList;

public class SettingTitleDanmuFragment extends BaseFragment {
    RecyclerView recyclerView;
    TextView durationView;      // 动画持续时间
    SeekBar durationSeekBar;
    private View durationBar;         // 动画持续时间设置条
    private SettingAnimationAdapter adapter;
    private TitleAnimation settings;
    /**
     * loadIntervalItems clears and refills this list in place; the adapter is built with it and
     * notified after each refill.
     */
    private ArrayList<TitleAnimationInfo> animationInfos = new ArrayList<>();    // 动画资源
    /**
     * True only between onCreateView and onDestroyView; it guards setSettings and refresh.
     */
    private boolean viewCreated = false;

    /**
     * Used only to delay updateDurationView by 200 ms, and cleared before each new post and in
     * onDestroyView.
     */
    private Handler handler = new Handler();

    /**
     * Same placement as the animation screen but on a 10 s scale: with the bar at x 0, width 330
     * px, 15 px padding and 2.5 s, the label margin is 15 + 300 × 2.5 / 10 − 30 = 60 px.
     */
    private void updateDurationView(){
        if (hasSelectedInterval() == false) {
            durationBar.setVisibility(View.GONE);
            return;
        }

        durationBar.setVisibility(View.VISIBLE);
        float seconds = settings.getCircleAnimationIntervalS();
        durationView.setText(String.format("%.1f", seconds) + "s");
        float padding = ScreenUtils.dpToPx(getContext(), 15);
        float durationX = durationSeekBar.getX() + padding + (durationSeekBar.getWidth() - padding*2) * seconds / 10.0f - ScreenUtils.dpToPx(getContext(), 60) / 2;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) durationView.getLayoutParams();
        params.leftMargin = (int) durationX;
        // Progress is seconds × 10, so 2.5 s maps to 25.
        durationSeekBar.setProgress((int)(seconds * 100 / 10));
        durationView.setLayoutParams(params);
    }

    private void initViews(View view){
        recyclerView = (RecyclerView) view.findViewById(R.id.gridView);
        durationBar = view.findViewById(R.id.adjust_duration_bar);
        durationView = (TextView) view.findViewById(R.id.animation_duration_view);
        durationSeekBar = (SeekBar) view.findViewById(R.id.seekBar);
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user count, because setProgress in updateDurationView fires
                // this callback with fromUser false.
                if (fromUser) {
                    // For example, progress 25 becomes 25 × 10 / 100 = 2.5 s.
                    setIntervalS(progress * 10.0f / 100);
                    updateDurationView();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        adapter = new SettingAnimationAdapter(activity, animationInfos);
        adapter.setOnItemClickListener(new ItemClickListener<TitleAnimationInfo>() {
            @Override
            public void onItemClick(int position, TitleAnimationInfo item) {
                // loadIntervalItems creates only type 2 items, so taps on this list always reach
                // the loop-animation branch.
                if (item.getTypeId() == 0) {
                    settings.setAppearAnimationId(item.getId());

                } else if(item.getTypeId() == 1) {
                    settings.setDisappearAnimationId(item.getId());

                } else if(item.getTypeId() == 2) {
                    settings.setCircleAnimationId(item.getId());
                }

                // Rewrites every flag so that only the tapped position stays selected.
                for (int i = 0; i < animationInfos.size(); ++i) {
                    TitleAnimationInfo animationInfo = animationInfos.get(i);
                    animationInfo.setSelected(i == position);
                }
                adapter.notifyDataSetChanged();
                sendSettingChangedEvent(38, item.getId());

                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateDurationView();
                    }
                }, 200);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adds 7 raw pixels on each side of every item, which gives a 14 px gap between
                // neighbours.
                outRect.set(7, 0, 7, 0);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_title_danmu, null);
        initViews(view);
        viewCreated = true;

        // Without settings the list stays empty and the view waits for setSettings to fill it.
        if (settings != null) {
            loadIntervalItems();
            adapter.notifyDataSetChanged();
        }
        return view;
    }

    // 判断是否选中了有效的滚动样式
    private boolean hasSelectedInterval(){
        // Returns true only when the saved loop id matches a listed direction and is not -1; an
        // empty list or an unmatched id hides the bar.
        if (animationInfos == null || animationInfos.size() == 0) {
            return false;
        }
        int animationId = settings.getCircleAnimationId();
        for (int i = 0; i < animationInfos.size(); i++) {
            if (animationId == animationInfos.get(i).getId()) {
                return animationId != -1;
            }
        }
        return false;
    }

    /**
     * Builds five type 2 items: the empty choice -1 plus directions 1 to 4, each selected by
     * comparing its id with the saved loop id.
     */
    private void loadIntervalItems(){
        int selectedId = settings.getCircleAnimationId();         // 弹幕滚动方向
        animationInfos.clear();

        TitleAnimationInfo info0 = new TitleAnimationInfo(2, -1, "空", R.drawable.text_no64_ico);
        info0.setSelected(-1 == selectedId);
        animationInfos.add(info0);

        TitleAnimationInfo info1 = new TitleAnimationInfo(2, 1, "从左到右", R.drawable.anim_arrow_right);
        info1.setSelected(1 == selectedId);
        animationInfos.add(info1);

        TitleAnimationInfo info2 = new TitleAnimationInfo(2, 2, "从右到左", R.drawable.anim_arrow_left);
        info2.setSelected(2 == selectedId);
        animationInfos.add(info2);

        TitleAnimationInfo info3 = new TitleAnimationInfo(2, 3, "从上到下", R.drawable.anim_arrow_down);
        info3.setSelected(3 == selectedId);
        animationInfos.add(info3);

        TitleAnimationInfo info4 = new TitleAnimationInfo(2, 4, "从下到上", R.drawable.anim_arrow_up);
        info4.setSelected(4 == selectedId);
        animationInfos.add(info4);

        // Drops any earlier pending update so only the latest one runs, 200 ms later.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateDurationView();
            }
        }, 200);
    }

    /**
     * Reloads the list from the current settings, for use after they were changed elsewhere; it
     * does nothing before the view exists.
     */
    public void refresh(){
        if (viewCreated && settings != null) {
            loadIntervalItems();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Before the view exists, the object is only stored and onCreateView loads from it later.
     */
    public void setSettings(TitleAnimation settings){
        this.settings = settings;
        if (viewCreated == false) {
            return;
        }

        loadIntervalItems();
        adapter.notifyDataSetChanged();
    }

    /**
     * Cancels pending updates so none touch views of the destroyed layout.
     */
    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        viewCreated = false;
        super.onDestroyView();
    }

    /**
     * The interval is kept in the loop-animation interval field of TitleAnimation.
     */
    private void setIntervalS(float value){
        settings.setCircleAnimationIntervalS(value);
    }
}
