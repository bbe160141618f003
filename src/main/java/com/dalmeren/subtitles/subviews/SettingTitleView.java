/*
 * Builds the title-editing panel: a text field, a start/end range slider in milliseconds, and
 * seven tabbed setting fragments. The constructor calls initialize, which inflates the layout and
 * binds the views. It also sets the slider range to the clip duration and gives the same callback
 * to every fragment for its own setting events. The confirm button packs the range, the text, the
 * animation settings and two alignment values into a Bundle and sends it as event 101. setSubtitle
 * then loads one subtitle into the field, the slider and three of the fragments. Those fragments
 * must already exist, so it only works after initialize.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.BaseFragment;
import com.dalmeren.common.adapter.FragmentAdapter;
import com.dalmeren.subtitles.callback.ItemClickCallback;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.ui.R;
import com.jaygoo.widget.RangeSeekBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingTitleView extends FrameLayout {

    TabLayout tabLayout;
    ViewPager viewPager;

    TextView confirmText;
    EditText titleEdit;

    RangeSeekBar rangeSeekBar;

    TextView totalTimeText, startTimeText, endTimeText;

    /**
     * These three are kept as fields because setSubtitle pushes values into them, and the confirm
     * button reads back from the animation and align fragments.
     */
    private SettingTitleAnimationFragment animationFragment;
    private SettingTitleDanmuFragment danmuFragment;

    private SettingTitleAlignFragment alignFragment;

    /**
     * Clip length in milliseconds. It sets the slider range and caps the subtitle end in
     * setSubtitle.
     */
    private long duration;

    public SettingTitleView(@NonNull Context context, long duration, ItemClickCallback callback) {
        super(context, null, 0);
        initialize(context, duration, callback);
    }

    public void setSubtitle(Subtitle item) {
        titleEdit.setHint(item.getText());
        // When the text equals one of three fixed prompt strings, the field is left empty and the
        // prompt stays only as the hint set above.
        if ("点击添加标题".equals(item.getText()) || "点击修改标题".equals(item.getText())
                || "点击修改描述".equals(item.getText())) {
            titleEdit.setText("");
        } else {
            titleEdit.setText(item.getText());
        }
        // Moves the cursor to the end of whatever text was set, which is 0 for an emptied field.
        titleEdit.setSelection(titleEdit.getText().length());
        // The right thumb is capped at the clip length. For example, an end of 12000 with a
        // duration of 10000 puts the thumb at 10000.
        rangeSeekBar.setValue(item.getStartTimeMs(), Math.min(item.getEndTimeMs(), duration));
        // The casts to int keep the millisecond values, so updateTimeText can split them into
        // hours, minutes and seconds with integer division.
        updateTimeText((int) item.getStartTimeMs(), (int) item.getEndTimeMs());
        animationFragment.setSettings(item.getTitleAnimation());
        //弹幕
        danmuFragment.setSettings(item.getTitleAnimation());
        //对齐
        alignFragment.setStyle(item);
    }

    public void initialize(Context context, long duration, ItemClickCallback callback) {
        inflate(context, R.layout.subview_title_setting, this);
        tabLayout = findViewById(R.id.titleTabLayout);
        viewPager = findViewById(R.id.titleViewPager);
        confirmText = findViewById(R.id.confirmText);
        titleEdit = findViewById(R.id.titleEdit);
        rangeSeekBar = findViewById(R.id.rangeSeekBar);
        totalTimeText = findViewById(R.id.totalTimeText);
        startTimeText = findViewById(R.id.startTimeText);
        endTimeText = findViewById(R.id.endTimeText);

        this.duration = duration;
        // Integer division drops the remainder, so 12500 ms shows as 12s.
        totalTimeText.setText(duration / 1000 + "s");

        // With a duration of 0 or less, the slider keeps the range it was inflated with.
        if (duration > 0)
            rangeSeekBar.setRange(0, duration);

        rangeSeekBar.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                updateTimeText((int) leftValue, (int) rightValue);
            }
        });

        //确认按钮
        confirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    Bundle bundle = new Bundle();
                    float[] rangeValues = rangeSeekBar.getCurrentRange();
                    // The start and end keys are written only when the slider reports two values,
                    // so the receiver of event 101 must handle a Bundle without them.
                    if (rangeValues.length > 1) {
                        bundle.putLong("start", (long) rangeValues[0]);
                        bundle.putLong("end", (long) rangeValues[1]);
                    }
                    bundle.putString("content", titleEdit.getText().toString());
                    bundle.putSerializable("titleAnimation", animationFragment.getSettings());
                    bundle.putSerializable("caption_align_index", alignFragment.getCaptionAlignIndex());
                    bundle.putSerializable("caption_word_margin", alignFragment.getWordMargin());
                    callback.onItemClick(101, bundle);
                }
            }
        });

        // The order of this list sets the tab order, and so the positions that onPageSelected
        // checks below.
        List<BaseFragment> list = new ArrayList<>();

        SettingTitleStyleFragment styleFragment = new SettingTitleStyleFragment();
        styleFragment.setSettingChangedListener(callback);
        styleFragment.setTitle("样式");
        list.add(styleFragment);

        SettingTitleColorFragment colorFragment = new SettingTitleColorFragment();
        colorFragment.setSettingChangedListener(callback);
        colorFragment.setTitle("颜色");
        list.add(colorFragment);

        SettingTitleGradientFragment gradientFragment = new SettingTitleGradientFragment();
        gradientFragment.setSettingChangedListener(callback);
        gradientFragment.setTitle("渐变");
        list.add(gradientFragment);

        SettingTitleFontFragment fontFragment = new SettingTitleFontFragment();
        fontFragment.setSettingChangedListener(callback);
        fontFragment.setTitle("字体");
        list.add(fontFragment);

        animationFragment = new SettingTitleAnimationFragment();
        animationFragment.setSettingChangedListener(callback);
        animationFragment.setTitle("动画");
        list.add(animationFragment);

        danmuFragment = new SettingTitleDanmuFragment();
        danmuFragment.setSettingChangedListener(callback);
        danmuFragment.setTitle("弹幕");
        list.add(danmuFragment);

        alignFragment = new SettingTitleAlignFragment();
        alignFragment.setSettingChangedListener(callback);
        alignFragment.setTitle("对齐");
        list.add(alignFragment);

        // The context must be a BaseActivity, or this cast throws. The tab fragments are managed
        // by that activity's support fragment manager.
        FragmentAdapter adapter = new FragmentAdapter(((BaseActivity) context).getSupportFragmentManager(), list);
        viewPager.setAdapter(adapter);
        // Keeps up to four pages on each side of the current one alive, so from the middle tab,
        // index 3, all seven fragments stay attached.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Index 4 is the animation fragment and index 5 the danmu fragment, by the order
                // of the list above. Adding or reordering tabs means changing these numbers.
                if (position == 4) {
                    animationFragment.refreshAnimation();
                } else if (position == 5) {
                    danmuFragment.refresh();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Formats milliseconds as HH:MM:SS. For example, 3723000 ms is 3723 s, which shows as
     * 01:02:03.
     */
    private void updateTimeText(int start, int end) {
        String startStr = String.format(Locale.getDefault(), "%02d:%02d:%02d", (start / 1000) / 3600, ((start / 1000) % 3600) / 60, (start / 1000) % 60);
        String endStr = String.format(Locale.getDefault(), "%02d:%02d:%02d", (end / 1000) / 3600, ((end / 1000) % 3600) / 60, (end / 1000) % 60);
        startTimeText.setText(startStr);
        endTimeText.setText(endStr);
    }

    public void setTitleAlignIndex(int index) {
    }

    public void setWordMargin(float wordMargin) {
    }


}
