/*
 * Shows a horizontal strip of thumbnails, one per entry of imagePaths, each loaded with Glide and
 * labelled with its 1-based index. The label takes the color_ee0031 colour when the TouchImageView
 * at the same position reports isEdited, and the A3B0B9 colour otherwise. The tile at
 * selectedIndex gets the focus background. A tap moves the selection, rebinds every tile and
 * reports the new index to the listener. Thumbnails and touchImageViews are paired by position, so
 * setTouchImageViews must supply a list of equal size before the strip first binds its items.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalmeren.ui.R;
import com.dalmeren.util.ResUtils;
import com.dalmeren.view.ItemClickListener;
import com.dalmeren.view.TouchImageView;

import java.util.ArrayList;
import java.util.List;

public class ImageEditView extends FrameLayout {
    /**
     * Replaced by the constructor argument, which is kept by reference, so changes the caller
     * makes to that list appear on the next rebind; a null argument makes getItemCount throw.
     */
    private List<String> imagePaths = new ArrayList<>();
    /**
     * Starts empty, so binding any thumbnail before setTouchImageViews succeeds fails in
     * get(position).
     */
    private List<TouchImageView> touchImageViews = new ArrayList<>();
    ItemClickListener listener;
    /**
     * Index of the highlighted tile; a value outside 0..size-1 leaves every tile unhighlighted.
     */
    private int selectedIndex;

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    private ThumbAdapter2 thumbAdapter;
    private Context context;

    public ImageEditView(Context context, int selectedIndex, List<String> imagePaths) {
        super(context);
        this.selectedIndex = selectedIndex;
        this.context = context;
        this.imagePaths = imagePaths;
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.layout_aeffect_image, this);

        RecyclerView recyclerView = findViewById(R.id.imageRecylerview);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // item左右各留20像素间隔
                outRect.set(20, 0, 20, 0);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        thumbAdapter = new ThumbAdapter2();
        recyclerView.setAdapter(thumbAdapter);


    }

    private class ThumbAdapter2 extends RecyclerView.Adapter<ThumbHolder> {

        @NonNull
        @Override
        public ThumbHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ThumbHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_aeffect_image_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return imagePaths.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ThumbHolder holder, final int position) {
            if(touchImageViews.get(position).isEdited()){
                holder.indexText.setTextColor(ResUtils.getColor(R.color.color_ee0031));
            }else{
                holder.indexText.setTextColor(ResUtils.getColor(R.color.A3B0B9));
            }

            holder.indexText.setText(String.valueOf(position+1));
            Glide.with(context).load(imagePaths.get(position)).into(holder.thumbImage);
            holder.itemLayout.setOnClickListener(view -> onItemClick(position,view));
            if (position == selectedIndex) {
                holder.itemLayout.setBackgroundResource(R.drawable.shape_corner_gray_focus);
            } else {
                holder.itemLayout.setBackgroundResource(R.drawable.view_selector);
            }

        }

        private void onItemClick(int position, View view){
            selectedIndex = position;
            // A full rebind is used because both the old and the new selected tile change
            // background.
            notifyDataSetChanged();
            if(listener!=null){
                // This view passes null as the second argument.
                listener.onItemClick(selectedIndex,null);
            }
        }
    }

    private class ThumbHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        ImageView thumbImage;
        TextView indexText;
        public ThumbHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout=itemView.findViewById(R.id.imageLayout);
            thumbImage=itemView.findViewById(R.id.imageView);
            indexText=itemView.findViewById(R.id.indexText);
        }
    }


    public void setTouchImageViews(List<TouchImageView> touchImageViews) {
        // A list of a different size is ignored and the previous one kept, which keeps
        // get(position) in onBindViewHolder within range.
        if(touchImageViews!=null && thumbAdapter!=null && touchImageViews.size()==thumbAdapter.getItemCount()){
            this.touchImageViews = touchImageViews;
            thumbAdapter.notifyDataSetChanged();
        }
    }
}
