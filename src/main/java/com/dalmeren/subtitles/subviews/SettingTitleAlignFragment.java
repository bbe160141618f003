/*
 * Edits a Subtitle's horizontal alignment and word margin in place. The three alignment options,
 * with indices 0, 1 and 2, appear in a horizontal RecyclerView; a click marks only that item as
 * selected and writes its index into style. The seek bar writes progress / 100 as the word margin.
 * Whenever a change does not come from the user, a sync delayed by 200 ms pulls the bar back from
 * style. setStyle must run before onCreateView, because loadAlignItems reads style without a null
 * check.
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
import android.widget.SeekBar;

import com.dalmeren.common.BaseFragment;
import com.dalmeren.subtitles.adapter.CaptionAlignAdapter;
import com.dalmeren.subtitles.entity.CaptionAlignInfo;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.ArrayList;

/**
 * 字幕对齐方式和间隔设置fragment
 */

public class SettingTitleAlignFragment extends BaseFragment {
    private RecyclerView recyclerView;
    /**
     * The three alignment options, rebuilt by loadAlignItems each time the view is created.
     */
    private ArrayList<CaptionAlignInfo> captionItems;
    private CaptionAlignAdapter alignAdapter;
    private SeekBar seekBar;
    /**
     * The Subtitle being edited; both controls write straight into the object passed to setStyle.
     */
    private Subtitle style;

    private void loadAlignItems() {
        if (captionItems == null)
            captionItems = new ArrayList<>();
        captionItems.clear();

        CaptionAlignInfo align1 = new CaptionAlignInfo(0, "左对齐", R.drawable.x_left);
        // Each option is preselected when its index matches the subtitle's current alignment, e.g.
        // alignment 1 selects the centred option.
        align1.setSelected(align1.getIndex() == style.getCaptionAlignIndex());
        captionItems.add(align1);

        CaptionAlignInfo align2 = new CaptionAlignInfo(1, "横向居中", R.drawable.x_center);
        align2.setSelected(align2.getIndex() == style.getCaptionAlignIndex());
        captionItems.add(align2);

        CaptionAlignInfo align3 = new CaptionAlignInfo(2, "右对齐", R.drawable.x_right);
        align3.setSelected(align3.getIndex() == style.getCaptionAlignIndex());
        captionItems.add(align3);
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.gridView);

        seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress maps linearly to the margin: 25 becomes 0.25.
                style.setWordMargin(progress*1.0f / 100f);
                // Programmatic changes, including those made by syncSeekBar, arrive with fromUser
                // false and schedule a further sync; user drags schedule nothing.
                scheduleSeekBarSync(fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        alignAdapter = new CaptionAlignAdapter(activity, captionItems);
        alignAdapter.setOnItemClickListener(new ItemClickListener<CaptionAlignInfo>() {
            @Override
            public void onItemClick(int position, CaptionAlignInfo item) {

                // Selection here goes by list position, while updateSelection compares option
                // indices; the two agree because the options are added in index order 0, 1, 2.
                for (int i = 0; i < captionItems.size(); i++) {
                    captionItems.get(i).setSelected(i == position);
                }
                alignAdapter.notifyDataSetChanged();

                style.setCaptionAlignIndex(item.getIndex());
                // Passing true makes syncSeekBar set the bar at once from the subtitle's word
                // margin.
                syncSeekBar(true);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // 7 px on each side of every item gives 14 px between neighbours.
                outRect.set(7, 0, 7, 0);
            }
        });
        recyclerView.setAdapter(alignAdapter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_setting_align, null);
        loadAlignItems();
        initViews(inflate);

        // Refreshes the selection and queues a seek bar sync now that the adapter and bar exist.
        if (style != null) {
            updateSelection(style.getCaptionAlignIndex());
            scheduleSeekBarSync(false);
        }

        return inflate;
    }

    private void updateSelection(int selectedIndex) {
        // Before the view exists captionItems is null and this does nothing; once it is set,
        // alignAdapter is set too, since both are created in onCreateView.
        if (captionItems != null) {
            for (int i = 0; i < captionItems.size(); i++) {
                captionItems.get(i).setSelected(captionItems.get(i).getIndex() == selectedIndex);
            }
            alignAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Bound to the looper of the thread that creates the fragment; every delayed sync is posted
     * here.
     */
    private Handler handler = new Handler();

    private void scheduleSeekBarSync(boolean fromUser) {
        if (!fromUser) {
            // Clearing all pending messages first means a burst of calls yields a single sync 200
            // ms after the last one.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    syncSeekBar(true);
                }
            }, 200);
        }
    }

    public void setStyle(Subtitle style) {
        this.style = style;
        updateSelection(style.getCaptionAlignIndex());
        scheduleSeekBarSync(false);
    }

    private void syncSeekBar(boolean fromUser) {
        // Acts only when fromUser is true (both callers pass true) and once the bar exists; the
        // cast truncates, so a margin of 0.257 becomes progress 25.
        if (fromUser && seekBar != null)
            seekBar.setProgress((int)(style.getWordMargin() * 100));
    }

    /**
     * Both getters read style directly and need setStyle to have run first.
     */
    public int getCaptionAlignIndex() {
        return style.getCaptionAlignIndex();
    }

    public float getWordMargin() {
        return style.getWordMargin();
    }

}
