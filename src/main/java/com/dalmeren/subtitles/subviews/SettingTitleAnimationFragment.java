/*
 * Lets the user pick a subtitle's entry, exit or loop animation and set its duration on a seek bar
 * scaled from 0 to 3 seconds. Three buttons set animationType, and each switch refills the shared
 * animationInfos list from the matching TitleAnimation id before notifying the horizontal
 * RecyclerView adapter. Tapping an item writes its id into settings and sends setting-changed
 * event 38. It then schedules updateDurationView, which shows the duration bar only for a real
 * selection, centres the value label over the thumb and syncs the bar's progress. Dragging the bar
 * writes seconds back through setDurationS. setSettings and refreshAnimation rebuild the list only
 * while the view exists.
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
import java.util.Locale;

public class SettingTitleAnimationFragment extends BaseFragment implements View.OnClickListener{

    RecyclerView recyclerView;
    private SettingAnimationAdapter adapter;
    private TitleAnimation settings;
    /**
     * The load methods clear and refill this list in place, and the adapter is built with it and
     * notified after each refill.
     */
    private ArrayList<TitleAnimationInfo> animationInfos = new ArrayList<>();    // 动画资源
    /**
     * Chooses which TitleAnimation id and duration field the loaders, the click handler,
     * isSelectionValid and setDurationS read or write; it starts at 0.
     */
    private int animationType;      // 0 入场， 1 出场， 2 循环
    /**
     * True only between onCreateView and onDestroyView, so setSettings and refreshAnimation never
     * touch views that are not inflated.
     */
    private boolean viewCreated = false;

    View appearButton;          // 入场按钮
    View disappearButton;       // 出场按钮
    View circleButton;          // 循环动画，弹跳、心跳、闪烁、摇摆、转动
    TextView durationView;      // 动画持续时间
    SeekBar durationSeekBar;
    private View durationBar;         // 动画持续时间设置条

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment and is
     * used only to delay updateDurationView.
     */
    private Handler handler = new Handler();

    // 入场效果，设置入场资源
    private void loadAppearItems(){
        // Builds ten entry items of type 0, with id -1 as the empty choice. List order is not id
        // order (下入 is id 5, placed before 上入 id 4), so selection is matched by id, never by
        // position.
        int selectedId = settings.getAppearAnimationId();         // 字幕入场动画
        animationInfos.clear();

        TitleAnimationInfo info0 = new TitleAnimationInfo(0, -1, "空", R.drawable.text_no64_ico);
        info0.setSelected(-1 == selectedId);
        animationInfos.add(info0);

        TitleAnimationInfo info1 = new TitleAnimationInfo(0, 0, "放大", R.drawable.anim_arrow_fd);
        info1.setSelected(selectedId == 0);
        animationInfos.add(info1);

        TitleAnimationInfo info2 = new TitleAnimationInfo(0, 1, "缩小", R.drawable.anim_arrow_sx);
        info2.setSelected(1 == selectedId);
        animationInfos.add(info2);

        TitleAnimationInfo info3 = new TitleAnimationInfo(0, 2, "左入", R.drawable.anim_arrow_right);
        info3.setSelected(2 == selectedId);
        animationInfos.add(info3);

        TitleAnimationInfo info4 = new TitleAnimationInfo(0, 3, "右入", R.drawable.anim_arrow_left);
        info4.setSelected(3 == selectedId);
        animationInfos.add(info4);

        TitleAnimationInfo info5 = new TitleAnimationInfo(0, 5, "下入", R.drawable.anim_arrow_up);
        info5.setSelected(5 == selectedId);
        animationInfos.add(info5);

        TitleAnimationInfo info6 = new TitleAnimationInfo(0, 4, "上入", R.drawable.anim_arrow_down);
        info6.setSelected(4 == selectedId);
        animationInfos.add(info6);

        TitleAnimationInfo info7 = new TitleAnimationInfo(0, 6, "旋转进入", R.drawable.anim_rotate);
        info7.setSelected(6 == selectedId);
        animationInfos.add(info7);

        TitleAnimationInfo info8 = new TitleAnimationInfo(0, 7, "淡入", R.drawable.anim_bzd_5);
        info8.setSelected(7 == selectedId);
        animationInfos.add(info8);

        TitleAnimationInfo info9 = new TitleAnimationInfo(0, 8, "逐一打字", R.drawable.text_ruchanggif9);
        info9.setSelected(8 == selectedId);
        animationInfos.add(info9);

        // Dropping any pending callback first means only one refresh runs, 200 ms after the latest
        // load or click.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateDurationView();
            }
        }, 200);
    }

    private void loadCircleItems(){
        // Builds six loop items of type 2: the empty choice -1 plus ids 5 to 9.
        int selectedId = settings.getCircleAnimationId();         // 字幕循环动画
        animationInfos.clear();

        TitleAnimationInfo info0 = new TitleAnimationInfo(2, -1, "空", R.drawable.text_no64_ico);
        info0.setSelected(-1 == selectedId);
        animationInfos.add(info0);

        TitleAnimationInfo info1 = new TitleAnimationInfo(2, 5, "弹跳", R.drawable.anim_bzd_4);
        info1.setSelected(5 == selectedId);
        animationInfos.add(info1);

        TitleAnimationInfo info2 = new TitleAnimationInfo(2, 6, "心跳", R.drawable.anim_bzd_2);
        info2.setSelected(6 == selectedId);
        animationInfos.add(info2);

        TitleAnimationInfo info3 = new TitleAnimationInfo(2, 7, "闪烁", R.drawable.anim_bzd_3);
        info3.setSelected(7 == selectedId);
        animationInfos.add(info3);

        TitleAnimationInfo info4 = new TitleAnimationInfo(2, 8, "摇摆", R.drawable.anim_bzd_1);
        info4.setSelected(8 == selectedId);
        animationInfos.add(info4);

        TitleAnimationInfo info5 = new TitleAnimationInfo(2, 9, "转动", R.drawable.anim_rotate);
        info5.setSelected(9 == selectedId);
        animationInfos.add(info5);

        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateDurationView();
            }
        }, 200);

    }

    // 出场效果，设置出场资源
    private void loadDisappearItems(){
        // Builds nine exit items of type 1 with ids -1 to 7, again in an order that differs from
        // id order.
        int selectedId = settings.getDisappearAnimationId();         // 字幕出场动画
        animationInfos.clear();

        TitleAnimationInfo info0 = new TitleAnimationInfo(1, -1, "空", R.drawable.text_no64_ico);
        info0.setSelected(-1 == selectedId);
        animationInfos.add(info0);

        TitleAnimationInfo info1 = new TitleAnimationInfo(1, 0, "放大", R.drawable.anim_arrow_fd);
        info1.setSelected(selectedId == 0);
        animationInfos.add(info1);

        TitleAnimationInfo info2 = new TitleAnimationInfo(1, 1, "缩小", R.drawable.anim_arrow_sx);
        info2.setSelected(1 == selectedId);
        animationInfos.add(info2);

        TitleAnimationInfo info3 = new TitleAnimationInfo(1, 4, "右出", R.drawable.anim_arrow_right);
        info3.setSelected(4 == selectedId);
        animationInfos.add(info3);

        TitleAnimationInfo info4 = new TitleAnimationInfo(1, 3, "上出", R.drawable.anim_arrow_up);
        info4.setSelected(3 == selectedId);
        animationInfos.add(info4);

        TitleAnimationInfo info5 = new TitleAnimationInfo(1, 2, "左出", R.drawable.anim_arrow_left);
        info5.setSelected(2 == selectedId);
        animationInfos.add(info5);

        TitleAnimationInfo info6 = new TitleAnimationInfo(1, 5, "下出", R.drawable.anim_arrow_down);
        info6.setSelected(5 == selectedId);
        animationInfos.add(info6);

        TitleAnimationInfo info7 = new TitleAnimationInfo(1, 6, "旋转进入", R.drawable.anim_rotate);
        info7.setSelected(6 == selectedId);
        animationInfos.add(info7);

        TitleAnimationInfo info8 = new TitleAnimationInfo(1, 7, "淡出", R.drawable.anim_bzd_5);
        info8.setSelected(7 == selectedId);
        animationInfos.add(info8);

        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateDurationView();
            }
        }, 200);
    }

    /**
     * Hides the bar when nothing valid is selected; otherwise reads the seconds for the current
     * type, formats the label and moves both the label and the thumb to match.
     */
    private void updateDurationView(){
        if (isSelectionValid() == false) {
            durationBar.setVisibility(View.GONE);
            return;
        }

        durationBar.setVisibility(View.VISIBLE);
        float seconds = 0f;
        if (animationType == 0) {
            seconds = settings.getAppearAnimationDurationS();
        } else if (animationType == 1) {
            seconds = settings.getDisappearAnimationDurationS();
        } else if (animationType == 2) {
            seconds = settings.getCircleAnimationIntervalS();
            // The bar's scale ends at 3 s, so a larger loop interval is capped and saved back to
            // settings before it is drawn.
            if (seconds > 3) {
                settings.setCircleAnimationIntervalS(3);
                seconds = 3;
            }
        }
        // Entry animation 8 shows a share of 3 s instead of seconds: 1.5 s gives 0.5, formatted as
        // "0.50" and parsed back, then becomes 50 and is shown as "50%".
        if (animationType == 0 && settings.getAppearAnimationId() == 8) {
            float fp = seconds/3;
            // Locale.US keeps '.' as the decimal mark, so Float.parseFloat can read the formatted
            // text in any device locale.
            fp = Float.parseFloat(String.format(Locale.US, "%.2f", fp));
            int p = (int)(fp * 100);
            durationView.setText(p + "%");
        } else {
            durationView.setText(String.format("%.1f", seconds) + "s");
        }
        float padding = ScreenUtils.dpToPx(getContext(), 15);
        // With the bar at x 0, width 330 px, 15 px padding and 1.5 s: 0 + 15 + 300 × 1.5 / 3 − 30
        // = 135 px. The 60 dp term centres a label of that width on the thumb.
        float durationX = durationSeekBar.getX() + padding + (durationSeekBar.getWidth() - padding*2) * seconds / 3.0f - ScreenUtils.dpToPx(getContext(), 60) / 2;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) durationView.getLayoutParams();
        params.leftMargin = (int) durationX;
        // Progress is seconds × 100 / 3, so 1.5 s maps to 50; the listener below does the inverse.
        durationSeekBar.setProgress((int)(seconds * 100 / 3));
        durationView.setLayoutParams(params);
    }

    private void initViews(View view){
        recyclerView = (RecyclerView) view.findViewById(R.id.gridView);
        durationBar = view.findViewById(R.id.adjust_duration_bar);
        appearButton = view.findViewById(R.id.appear_animation);
        disappearButton = view.findViewById(R.id.disappear_animation);
        circleButton = view.findViewById(R.id.circle_animation);
        durationView = (TextView) view.findViewById(R.id.animation_duration_view);
        durationSeekBar = (SeekBar) view.findViewById(R.id.seekBar);
        appearButton.setOnClickListener(this);
        disappearButton.setOnClickListener(this);
        circleButton.setOnClickListener(this);
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress in updateDurationView also fires this callback with fromUser false,
                // so this check keeps programmatic updates from writing back into settings.
                if (fromUser) {
                    // For example, progress 50 becomes 50 × 3 / 100 = 1.5 s, stored in the field
                    // of the current type.
                    setDurationS(progress * 3.0f / 100);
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
                // The item's own typeId picks the id field to change. Every item in the current
                // list shares the type that was loaded.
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
                // Event 38 carries only the id, not the animation type.
                sendSettingChangedEvent(38, item.getId());
                adapter.notifyDataSetChanged();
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
                // Adds 7 raw pixels on each side, which gives a 14 px gap between neighbouring
                // items.
                outRect.set(7, 0, 7, 0);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.appear_animation) {
            showAnimationType(0);

        } else if (v.getId() == R.id.disappear_animation) {
            showAnimationType(1);

        } else if (v.getId() == R.id.circle_animation) {
            showAnimationType(2);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_title_animation, null);
        initViews(view);
        // The loaders read settings without a null check, so setSettings must be called before
        // this view is created.
        showAnimationType(animationType);
        viewCreated = true;

        // showAnimationType has already posted an update; this clears it and posts one again, so
        // still only one update is pending.
        if (settings != null) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateDurationView();
                }
            }, 200);
        }

        return view;
    }

    /**
     * Returns true only when the saved id for the current type matches an item in the loaded list
     * and is not the empty id -1.
     */
    private boolean isSelectionValid(){
        if (animationInfos == null || animationInfos.size() == 0) {
            return false;
        }
        if (animationType == 0) {
            int animationId = settings.getAppearAnimationId();
            for (int i = 0; i < animationInfos.size(); i++) {
                if (animationId == animationInfos.get(i).getId()) {
                    return animationId != -1;
                }
            }
        } else if (animationType == 1) {
            int animationId = settings.getDisappearAnimationId();
            for (int i = 0; i < animationInfos.size(); i++) {
                if (animationId == animationInfos.get(i).getId()) {
                    return animationId != -1;
                }
            }
        } else if (animationType == 2) {
            int animationId = settings.getCircleAnimationId();
            for (int i = 0; i < animationInfos.size(); i++) {
                if (animationId == animationInfos.get(i).getId()) {
                    return animationId != -1;
                }
            }
        }
        // Reached when the list is empty, the type is outside 0 to 2, or the saved id matches no
        // item, for example an id left over from another type's list.
        return false;
    }

    // 刷新出入场动画
    public void refreshAnimation(){
        // Rebuilds the current type's list from the settings object, for use after settings have
        // been changed elsewhere.
        if (viewCreated && settings != null) {
            showAnimationType(animationType);
        }
    }

    // 显示出入场动画
    // 0 入场， 1 出场， 2 循环
    private void showAnimationType(int type){
        // The buttons are set in initViews, so this may run only after onCreateView has inflated
        // the layout.
        animationType = type;
        appearButton.setSelected(animationType == 0);
        disappearButton.setSelected(animationType == 1);
        circleButton.setSelected(animationType == 2);
        if (animationType == 0) {
            loadAppearItems();
        } else if (animationType == 1){
            loadDisappearItems();
        } else if (animationType == 2){
            loadCircleItems();
        }
        // Each loader has just refilled animationInfos, so the whole adapter is notified.
        adapter.notifyDataSetChanged();
    }

    public void setSettings(TitleAnimation settings){
        this.settings = settings;
        // Before the view exists, the object is only stored; onCreateView loads from it later.
        if (viewCreated) {
            showAnimationType(animationType);
        }
    }

    public TitleAnimation getSettings(){
        return settings;
    }

    @Override
    public void onDestroyView() {
        // Cancels pending duration updates so none run against views of the destroyed layout.
        handler.removeCallbacksAndMessages(null);
        viewCreated = false;
        super.onDestroyView();
    }

    /**
     * For type 2, the value goes into the loop interval instead of a duration.
     */
    private void setDurationS(float value){
        if (animationType == 0) {
            settings.setAppearAnimationDurationS(value);
        } else if (animationType == 1){
            settings.setDisappearAnimationDurationS(value);
        } else if (animationType == 2){
            settings.setCircleAnimationIntervalS(value);
        }
    }
}
