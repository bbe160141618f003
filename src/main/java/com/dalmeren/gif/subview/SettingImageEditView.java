/*
 * Shows a horizontal strip of thumbnails for the shared SelectedImages.images list, with a done
 * button, and reports taps through ImageSelectListener. Tapping a thumbnail sends its position to
 * the listener and then moves the highlight to it. The done button sends -1. The adapter reads the
 * static list on every count and bind, so changes to that list appear only after a notify call
 * such as the one in setSelection. Thumbnail size is fixed from the screen width when the view is
 * built.
 */
package com.dalmeren.gif.subview;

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
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.dalmeren.gif.data.SelectedImages;
import com.dalmeren.gif.model.ImageItem;
import com.dalmeren.ui.R;
import com.dalmeren.util.DisplayUtils;

public class SettingImageEditView extends FrameLayout {
    // 自定义接口定义以及接口对象
    private ImageSelectListener listener;
    private ImageAdapter adapter;

    public SettingImageEditView(Context context, ImageSelectListener listener) {
        super(context);
        this.listener = listener;
        initView(context);
    }

    /**
     * Moves only the highlight; the listener is not called, so callers can sync the strip without
     * a callback loop.
     */
    public void setSelection(int selection) {
        if (adapter != null) {
            adapter.setSelected(selection);
        }
    }

    private void initView(Context context) {
        inflate(context, R.layout.layout_gif_menu_image, this);
        findViewById(R.id.doneTv).setOnClickListener(this::onDoneClicked);
        RecyclerView recyclerView = findViewById(R.id.imageRecylerview);
        // Item offsets are in pixels: 15 on each side puts 30 px between neighbouring thumbnails.
        int padding = 15;
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.set(padding, 0, padding, 0);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // 缩略图宽取五分之一, 高取四分之一
        int size = DisplayUtils.getScreenWidth(context);
        // Integer division, e.g. a 1080 px wide screen gives thumbnails 216 wide and 270 high.
        adapter = new ImageAdapter(context, size / 5, size / 4);
        recyclerView.setAdapter(adapter);
    }

    /**
     * -1 is never an adapter position, so the listener can tell done apart from a thumbnail tap.
     */
    private void onDoneClicked(View view) {
        if (listener != null) {
            listener.onImageSelected(-1);
        }
    }

    // 自定义接口
    public interface ImageSelectListener {
        /**
         * index is the tapped position, or -1 when done was pressed.
         */
        void onImageSelected(int index);
    }

    private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.BodyViewHolder> {
        private Context context;
        /**
         * The first image is highlighted until setSelected is called.
         */
        private int selectedPosition = 0; // 默认选中第一个照片
        private int itemWidth;
        private int itemHeight;

        public ImageAdapter(Context context, int itemWidth, int itemHeight) {
            this.context = context;
            this.itemWidth = itemWidth;
            this.itemHeight = itemHeight;
        }

        public class BodyViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;

            public BodyViewHolder(View v) {
                super(v);
                icon = v.findViewById(R.id.img_icon);
            }
        }

        /**
         * Reads straight from the shared static list, so positions refer to that list's current
         * order.
         */
        private ImageItem getItem(int position) {
            return SelectedImages.images.get(position);
        }

        public void setSelected(int position) {
            this.selectedPosition = position;
            // The whole list is rebound because the old highlighted position is not kept, and both
            // old and new rows must redraw.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return SelectedImages.images.size();
        }


        @Override
        public BodyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_selectimage_item, viewGroup, false);
            BodyViewHolder viewHolder = new BodyViewHolder(view);

            // Each item gets the thumbnail size computed in initView, whatever size the item
            // layout declares.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
            view.setLayoutParams(params);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(BodyViewHolder holder, final int position) {
            ImageItem item = getItem(position);
            // Type 1 items load from a file path through Glide, keyed by modified time, so a
            // changed file at the same path is reloaded rather than taken from cache. Other types
            // show an in-memory bitmap.
            if (item.getType() == 1) {
                Glide.with(context).load(item.getPath()).apply(new RequestOptions().signature(new ObjectKey(item.getModifiedTime())).placeholder(R.drawable.placeholder_default)).into(holder.icon);
            } else {
                holder.icon.setImageBitmap(item.getBitmap());
            }

            if (position == selectedPosition) {
                holder.icon.setBackgroundResource(R.drawable.bg_cover_selected);
            } else {
                holder.icon.setBackground(null);
            }
            holder.icon.setTag(R.id.img_icon, position);
            // position is captured at bind time. The listener is told first, then the highlight
            // moves.
            holder.icon.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onImageSelected(position);
                    }
                    setSelected(position);
                }
            });
        }
    }
}
