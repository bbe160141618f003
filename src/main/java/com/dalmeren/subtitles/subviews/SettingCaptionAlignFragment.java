/*
 * Presents three alignment choices in a horizontal RecyclerView and a seek bar for a word margin,
 * and reports changes through sendSettingChanged. Tapping a choice re-marks the selected flag on
 * every CaptionAlignInfo and sends code 47 with the chosen index as the value. It then stores that
 * index in captionAlignIndex. Dragging the seek bar sets wordMargin to progress/100 and sends code
 * 48. Values pushed in from outside through setCaptionAlignIndex and setWordMargin only update
 * local state and the views, and the seek bar is moved through a Handler 200 ms later, with each
 * new request cancelling the pending one.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.dalmeren.subtitles.adapter.CaptionAlignAdapter;
import com.dalmeren.subtitles.entity.CaptionAlignInfo;
import com.dalmeren.subtitles.entity.SettingItem;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.ArrayList;

public class SettingCaptionAlignFragment extends BaseView {
    private CaptionAlignAdapter captionAlignAdapter;
    private ArrayList<CaptionAlignInfo> captionAlignInfos;
    /**
     * Index of the selected alignment, compared with CaptionAlignInfo.getIndex(). It starts at 1,
     * the second of the three entries built in initCaptionAlignInfos.
     */
    private int captionAlignIndex = 1;
    /**
     * Created on the constructing thread's looper. It carries the delayed seek-bar sync, so a
     * later call can cancel an earlier one that has not yet run.
     */
    private Handler handler = new Handler();
    private RecyclerView recyclerView;
    private SeekBar seekBar;
    /**
     * Margin as a fraction, equal to seek bar progress divided by 100, so progress 35 gives 0.35.
     */
    private float wordMargin;

    public SettingCaptionAlignFragment(@NonNull Context context) {
        super(context);
    }

    public SettingCaptionAlignFragment(@NonNull Context context, String data) {
        super(context);
        // The single data string is wrapped in a one-element array for applyData.
        applyData(new String[]{data});
    }

    @Override
    protected void initView(Context context) {
        View view = View.inflate(context, R.layout.fragment_setting_align, this);
        // The list is built before bindViews because the adapter is constructed around
        // captionAlignInfos, which is still null until this call.
        initCaptionAlignInfos();
        bindViews(view);
    }

    private void bindViews(View view) {
        this.recyclerView = view.findViewById(R.id.gridView);
        this.captionAlignAdapter = new CaptionAlignAdapter(getContext(), this.captionAlignInfos);
        this.captionAlignAdapter.setOnItemClickListener(new ItemClickListener<CaptionAlignInfo>() {
            @Override
            public void onItemClick(int position, CaptionAlignInfo captionAlignInfo) {
                // After this loop exactly one entry is selected, the one at the tapped position.
                for (int i = 0; i < SettingCaptionAlignFragment.this.captionAlignInfos.size(); i++) {
                    SettingCaptionAlignFragment.this.captionAlignInfos.get(i).setSelected(i == position);
                }
                SettingItem settingItem = new SettingItem();
                settingItem.setValue("" + captionAlignInfo.getIndex());
                settingItem.menuName = SettingCaptionAlignFragment.this.getMenuName();
                settingItem.menuIndex = String.valueOf(position);
                // Code 47 is sent before the adapter is notified. The value is the item's own
                // index, not its list position, though the two match for the 0, 1, 2 list built
                // here.
                SettingCaptionAlignFragment.this.sendSettingChanged(47, settingItem);
                SettingCaptionAlignFragment.this.captionAlignAdapter.notifyDataSetChanged();
                SettingCaptionAlignFragment.this.captionAlignIndex = captionAlignInfo.getIndex();
                SettingCaptionAlignFragment.this.syncSeekBar(false);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect rect, @NonNull View view, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.State state) {
                // Adds 7 px to the left and right of every item, so neighbouring items sit 14 px
                // apart, with no vertical spacing.
                rect.set(7, 0, 7, 0);
            }
        });
        this.recyclerView.setAdapter(this.captionAlignAdapter);
        this.seekBar = view.findViewById(R.id.seekBar);
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress becomes a fraction, so 50 gives 0.5. The extra 1.0f factor leaves the
                // value unchanged.
                SettingCaptionAlignFragment.this.wordMargin = (((float) progress) * 1.0f) / 100.0f;
                // fromUser decides whether the change is published at once or only scheduled as a
                // seek-bar sync.
                SettingCaptionAlignFragment.this.applyWordMargin(fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void initCaptionAlignInfos() {
        // An existing list is reused and cleared, so repeated calls keep the same list object the
        // adapter holds and never append duplicates.
        if (this.captionAlignInfos == null) {
            this.captionAlignInfos = new ArrayList<>();
        }
        this.captionAlignInfos.clear();
        CaptionAlignInfo leftInfo = new CaptionAlignInfo(0, "左对齐", R.drawable.x_left);
        // Selection follows captionAlignIndex at build time. With the default of 1, only the
        // second entry starts selected.
        leftInfo.setSelected(leftInfo.getIndex() == this.captionAlignIndex);
        this.captionAlignInfos.add(leftInfo);
        CaptionAlignInfo centerInfo = new CaptionAlignInfo(1, "横向居中", R.drawable.x_center);
        centerInfo.setSelected(centerInfo.getIndex() == this.captionAlignIndex);
        this.captionAlignInfos.add(centerInfo);
        CaptionAlignInfo rightInfo = new CaptionAlignInfo(2, "右对齐", R.drawable.x_right);
        rightInfo.setSelected(rightInfo.getIndex() == this.captionAlignIndex);
        this.captionAlignInfos.add(rightInfo);
    }

    public void setCaptionAlignIndex(int captionAlignIndex) {
        this.captionAlignIndex = captionAlignIndex;
        // If the list is still null, only the index is stored. The adapter is refreshed only when
        // the list exists.
        if (this.captionAlignInfos != null) {
            int i = 0;
            while (i < this.captionAlignInfos.size()) {
                this.captionAlignInfos.get(i).setSelected(this.captionAlignInfos.get(i).getIndex() == this.captionAlignIndex);
                i++;
            }
            this.captionAlignAdapter.notifyDataSetChanged();
        }
    }

    public String getMenuName() {
        return "caption_align";
    }

    /**
     * Unlike setCaptionAlignIndex, this assumes the list and the adapter already exist.
     */
    public void refreshSelection() {
        for (int i = 0; i < this.captionAlignInfos.size(); i++) {
            this.captionAlignInfos.get(i).setSelected(this.captionAlignInfos.get(i).getIndex() == this.captionAlignIndex);
        }
        this.captionAlignAdapter.notifyDataSetChanged();
    }

    public int getCaptionAlignIndex() {
        return this.captionAlignIndex;
    }

    public void setWordMargin(float wordMargin) {
        this.wordMargin = wordMargin;
        // Passing false sends nothing and moves the seek bar to the new margin after the 200 ms
        // delay.
        applyWordMargin(false);
        refreshSelection();
    }

    // From the user: publish the margin at once; otherwise sync the seek bar after a short delay.
    private void applyWordMargin(boolean fromUser) {
        if (fromUser) {
            syncSeekBar(false);
            // Drops any pending delayed sync so that it cannot run after the user's own change.
            this.handler.removeCallbacksAndMessages(null);
            SettingItem settingItem = new SettingItem();
            settingItem.setValue("" + this.wordMargin);
            settingItem.menuName = getMenuName();
            // menuIndex is -1 here, whereas an alignment tap sends its list position.
            settingItem.menuIndex = String.valueOf(-1);
            sendSettingChanged(48, settingItem);
            return;
        }
        this.handler.removeCallbacksAndMessages(null);
        // Each non-user change replaces the previous pending sync, so a burst of calls moves the
        // seek bar once, 200 ms after the last call.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SettingCaptionAlignFragment.this.syncSeekBar(true);
            }
        }, 200);
    }

    /**
     * Only true moves the seek bar, and a call with false leaves it unchanged. Progress is
     * wordMargin*100 truncated, so 0.357 becomes 35.
     */
    private void syncSeekBar(boolean updateProgress) {
        if (updateProgress) {
            this.seekBar.setProgress((int) (this.wordMargin * 100.0f));
        }
    }
}
