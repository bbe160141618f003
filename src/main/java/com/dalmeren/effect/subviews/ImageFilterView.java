/*
 * Shows a horizontal strip of filter choices, each tile an icon with a name, and highlights the
 * one at selectedIndex. A tap moves the selection, rebinds the strip and passes the chosen index
 * to the listener. It also passes the current state of the multiFilterCheck check box. The check
 * box is read only at tap time, so toggling it alone sends nothing. Index 0 is the "无" (none)
 * entry and the rest are named filters, so a listener maps positions to filters in the order of
 * the two arrays.
 */
package com.dalmeren.effect.subviews;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

public class ImageFilterView extends FrameLayout {
    ItemClickListener listener;
    private CheckBox multiCheckBox;
    /**
     * Highlighted position, set by the constructor and on each tap; a value outside 0..18
     * highlights no tile.
     */
    private int selectedIndex;
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }
    public ImageFilterView(Context context,int selectedIndex) {
        super(context);
        this.selectedIndex=selectedIndex;
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.layout_aeffect_filter, this);
        multiCheckBox = findViewById(R.id.multiFilterCheck);
        RecyclerView recyclerView = findViewById(R.id.filterRecylerview);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // item左右各留20像素间隔
                outRect.set(20, 0, 20, 0);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new FilterAdapter());
    }

    private class FilterAdapter extends RecyclerView.Adapter<FilterHolder> {
        /**
         * filterIcons and filterNames are parallel arrays of 19 entries each, read at the same
         * position. getItemCount follows filterIcons, so adding an icon without a name makes
         * binding that item throw.
         */
        private int[] filterIcons={R.drawable.text_no64_ico,R.drawable.pic_lvjing1,R.drawable.pic_lvjing2,R.drawable.pic_lvjing3,R.drawable.pic_lvjing4,R.drawable.pic_lvjing5,R.drawable.pic_lvjing6,R.drawable.pic_lvjing7,R.drawable.pic_lvjing8,R.drawable.pic_lvjing9,R.drawable.pic_lvjing10,R.drawable.pic_lvjing11,R.drawable.pic_lvjing12,R.drawable.pic_lvjing13,R.drawable.pic_lvjing14,R.drawable.pic_lvjing15,R.drawable.pic_lvjing16,R.drawable.pic_lvjing17,R.drawable.pic_lvjing18};
        private String[] filterNames={"无","美颜","AMARO","RISE","HUDSON","XPROII","SIERRA","LOMOFI","EARLYBIRD","SUTRO","TOASTER","BRANNAN","INKWELL","WALDEN","HEFE","VALENCIA","NASHVILLE","LORDKELVIN","if1977"};

        @NonNull
        @Override
        public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FilterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_aeffect_filter_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return filterIcons.length;
        }

        @Override
        public void onBindViewHolder(@NonNull FilterHolder holder, final int position) {

            holder.filterImage.setImageResource(filterIcons[position]);
            holder.titleText.setText(filterNames[position]);
            holder.itemLayout.setOnClickListener(view -> onItemClick(position,view));
            if (position == selectedIndex) {
                holder.itemLayout.setBackgroundResource(R.drawable.shape_corner_gray_focus);
            } else {
                holder.itemLayout.setBackgroundResource(R.drawable.view_selector);
            }
        }

        private void onItemClick(int position, View view){
            selectedIndex = position;
            // Rebinds all items so the previously selected tile loses its focus background.
            notifyDataSetChanged();
            if(listener!=null){
                // Unlike ImageEditView, which passes null, this passes the check box state at the
                // moment of the tap as the second argument.
                listener.onItemClick(selectedIndex,multiCheckBox.isChecked());
            }
        }
    }

    private class FilterHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        ImageView filterImage;
        TextView titleText;
        public FilterHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout=itemView.findViewById(R.id.imageLayout);
            filterImage=itemView.findViewById(R.id.imageView);
            titleText=itemView.findViewById(R.id.titleText);
        }
    }
}
