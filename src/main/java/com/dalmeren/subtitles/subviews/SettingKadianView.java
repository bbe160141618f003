/*
 * Shows a two-tab panel. The first tab picks a start point with a video progress view. The second
 * tab stamps subtitle lines one at a time with the current offset. setData wraps clones of the
 * given subtitles between two blank padding entries, so real lines sit at indices 1 to size-2. A
 * snapping list keeps currentPos on the row after the first fully visible one, and the stamp, undo
 * and reset buttons act on that row. Confirm sends either the chosen begin time or the padded-out
 * middle of the list, with end times clamped, to the KadianListener.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.ui.R;
import com.dalmeren.util.RecyclerViewHelper;
import com.dalmeren.view.VideoProgressView;

import java.util.ArrayList;
import java.util.List;

public class SettingKadianView extends FrameLayout implements View.OnClickListener{
    private View beginLayout;
    private View lineLayout;
    private VideoProgressView progressView;
    private TabLayout tabLayout;
    private KadianAdapter adapter;
    private RecyclerViewHelper recyclerHelper;
    private Context context;

    /**
     * Working copy shown in the list: a blank entry, cloned lines, then another blank entry.
     */
    private List<Subtitle> items = new ArrayList<>();
    /**
     * Holds the very objects passed to setData, without padding; undo and reset read their times
     * from here.
     */
    private List<Subtitle> originals = new ArrayList<>();
    /**
     * Index into items of the row the indicator and buttons act on; 1 is the first real line.
     */
    private int currentPos = 1;
    /**
     * Start time in ms given to a line when it is stamped.
     */
    private int offsetMs = 0;
    /**
     * Upper bound for the last line's end time on confirm.
     */
    private int durationMs = 0;

    private KadianListener listener;
    public SettingKadianView(@NonNull Context context) {
        this(context, null);
    }

    public SettingKadianView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingKadianView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    public void setSong(String lrc){
        progressView.setSong(lrc);
    }

    public void setVideoPath(String videoPath){
        progressView.setVideoPath(videoPath);
    }

    /**
     * 设置字幕数据
     * @param subtitleList
     */
    public void setData(List<Subtitle> subtitleList){
        this.items.clear();
        this.originals.clear();
        // Leading padding so that the first real line can sit at currentPos 1 below a blank row.
        this.items.add(new Subtitle());
        if(subtitleList != null){
            for (Subtitle subtitle :
                    subtitleList) {
                // Clears the flag on the caller's objects before cloning, so every clone starts
                // unselected.
                subtitle.setSelect(false);
                Subtitle item = (Subtitle) subtitle.clone();
                this.items.add(item);
            }
            // Adds the same objects as the caller's list, not the clones, so undo and reset see
            // the caller's times.
            this.originals.addAll(subtitleList);
        }
        this.items.add(new Subtitle());
        adapter.notifyDataSetChanged();
    }

    public void setOffsetSeconds(float videoOffset, float musicOffset){
        // The cast applies after the multiply, so 2.7 seconds gives 2700 ms. musicOffset is
        // ignored.
        this.offsetMs = (int)(videoOffset * 1000);
    }

    public void setDuration(int musicDuration) {
        this.durationMs = musicDuration;
    }

    public void setKadianListener(KadianListener listener){
        this.listener = listener;
    }

    /**
     * Receives the confirm result; which method is called depends on the tab selected at confirm
     * time.
     */
    public interface KadianListener{
        /**
         * 完成起点调整
         * @param offsetMs
         */
        void onBeginPicked(long offsetMs);

        /**
         * 完成卡点操作
         */
        void onClipsChosen(List<Subtitle> list);
    }

    private class KadianViewHolder extends RecyclerView.ViewHolder{
        TextView time, content;
        ImageView indicator;
        public KadianViewHolder(@NonNull View itemView) {
            super(itemView);
            indicator = itemView.findViewById(R.id.indicator);
            content = itemView.findViewById(R.id.tv_content);
            time = itemView.findViewById(R.id.tv_time);
        }
    }
    /**
     * Binds rows from items; the padding rows at both ends are drawn empty.
     */
    private class KadianAdapter extends RecyclerView.Adapter<KadianViewHolder>{

        @NonNull
        @Override
        public KadianViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new KadianViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_setting_kadian, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull KadianViewHolder holder, int position) {
            if(position == 0 || position == items.size() - 1){
                holder.content.setText("");
                holder.time.setText("");
                holder.indicator.setVisibility(GONE);
            }else{
                Subtitle item = items.get(position);
                holder.content.setText(item.getText());
                if(item.isSelect()){
                    // Converts the start time to minutes and seconds, e.g. 75500 ms gives 1 and 75
                    // % 60 = 15, shown as "01:15".
                    holder.time.setText(String.format("%02d:%02d", item.getStartTimeMs() / 60000, item.getStartTimeMs() / 1000 % 60));
                    holder.content.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                    holder.indicator.setVisibility(GONE);
                }else{
                    holder.time.setText("");
                    holder.content.setTextColor(ContextCompat.getColor(context, R.color.text));
                    // The indicator marks only the current row, and only while it is still
                    // unstamped.
                    if(position == currentPos){
                        holder.indicator.setVisibility(VISIBLE);
                    }else{
                        holder.indicator.setVisibility(GONE);
                    }

                }
            }
        }
    }

    private void initView(Context context){
        this.context = context;
        inflate(context, R.layout.subview_kadian_setting, this);
        beginLayout = findViewById(R.id.kadian_begin_layout);
        lineLayout = findViewById(R.id.kadian_line_layout);
        progressView = findViewById(R.id.video_progress);
        tabLayout = findViewById(R.id.tabLayout);
        // Tab 0 shows the begin layout and tab 1 the line layout; INVISIBLE keeps the hidden
        // layout's space.
        tabLayout.addTab(tabLayout.newTab().setText("起点"));
        tabLayout.addTab(tabLayout.newTab().setText("逐行卡点"));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(tab.getPosition() == 0){
                    beginLayout.setVisibility(VISIBLE);
                    lineLayout.setVisibility(INVISIBLE);
                }else{
                    beginLayout.setVisibility(INVISIBLE);
                    lineLayout.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        adapter = new KadianAdapter();
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs on each scroll state change; e.g. with padding row 0 fully visible on top,
                // currentPos becomes 1. The full rebind moves the indicator to the new row.
                currentPos = layoutManager.findFirstCompletelyVisibleItemPosition() + 1;
                adapter.notifyDataSetChanged();
            }
        });
        // Snaps the list so that it settles on one row at a time.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerHelper = new RecyclerViewHelper(recyclerView);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.confirmText).setOnClickListener(this);
        findViewById(R.id.kadianBtn).setOnClickListener(this);
        findViewById(R.id.preBtn).setOnClickListener(this);
        findViewById(R.id.delBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.kadianBtn){
            // Only the two padding rows exist, so there is nothing to stamp, undo or reset.
            if(items.size() <= 2){
                return;
            }
            // Skips the trailing padding row.
            if(currentPos < items.size() - 1){//非最后一行
                if(currentPos + 1 < items.size()){//后面有卡点，不能修改
                    // Lines must be stamped in order: any already-stamped row below the current
                    // one blocks stamping.
                    for (int i = currentPos + 1; i < items.size(); i++) {
                        if(items.get(i).isSelect()){
                            Toast.makeText(context, "字幕只能按顺序卡点，请删除后重试", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }
                // Keeps the line's length and moves its start to offsetMs, e.g. 3000–5500 with
                // offset 2700 becomes 2700–5200.
                long duration = items.get(currentPos).getEndTimeMs() - items.get(currentPos).getStartTimeMs();
                items.get(currentPos).setStartTimeMs(offsetMs);
                items.get(currentPos).setEndTimeMs(offsetMs + duration);
                items.get(currentPos).setSelect(true);
                adapter.notifyDataSetChanged();
                recyclerHelper.scrollToPosition(currentPos - 1 + 1);
            }
        }else if(v.getId() == R.id.delBtn){
            if(items.size() <= 2){
                return;
            }
            // Reset rebuilds items from originals with fresh padding and discards every stamp.
            items.clear();
            items.add(new Subtitle());
            for (Subtitle subtitle:
                    originals) {
                subtitle.setSelect(false);
                Subtitle item = (Subtitle) subtitle.clone();
                items.add(item);
            }
            items.add(new Subtitle());
            adapter.notifyDataSetChanged();
            recyclerHelper.scrollToPosition(0);
        }else if(v.getId() == R.id.preBtn){
            if(items.size() <= 2){
                return;
            }
            if(currentPos < items.size() - 1) {
                // originals has no leading padding, so row currentPos maps to originals[currentPos
                // - 1], e.g. row 3 maps to originals[2].
                Subtitle subtitle = originals.get(currentPos - 1);
                items.get(currentPos).setStartTimeMs(subtitle.getStartTimeMs());
                items.get(currentPos).setEndTimeMs(subtitle.getEndTimeMs());
                items.get(currentPos).setSelect(false);
            }
            adapter.notifyDataSetChanged();
            // Only scrolls back when the current row is beyond the first real line.
            if(currentPos > 1) {
                recyclerHelper.scrollToPosition(currentPos - 1 - 1);
            }
        }else if(v.getId() == R.id.confirmText) {
            //完成
            if (listener != null) {
                if (tabLayout.getSelectedTabPosition() == 0) {
                    listener.onBeginPicked(progressView.getBegin());
                } else {
                    // subList is a view over items without the padding, so the end-time changes
                    // below alter the objects in items.
                    List<Subtitle> subtitles = items.subList(1, items.size() - 1);
                    //每行的结束时间不超过下一行的开始时间
                    for (int i = 0; i < subtitles.size(); i++) {
                        if(i < subtitles.size() - 1){
                            // Clamps each end to the next line's start, e.g. a 2700–5200 line
                            // followed by one starting at 4000 ends at 4000.
                            subtitles.get(i).setEndTimeMs(Math.min(subtitles.get(i).getEndTimeMs(), subtitles.get(i + 1).getStartTimeMs()));
                        }else{
                            // The last line ends no later than durationMs.
                            subtitles.get(i).setEndTimeMs(Math.min(subtitles.get(i).getEndTimeMs(), durationMs));
                        }
                    }
                    listener.onClipsChosen(subtitles);

                }
            }
        }
    }
}
