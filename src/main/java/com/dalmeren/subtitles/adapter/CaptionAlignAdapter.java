/*
 * Shows a row of alignment icons in a RecyclerView, one for each CaptionAlignInfo, with the
 * selected one drawn in its selected state. Taps go to an optional ItemClickListener with the
 * position and item. The adapter never changes selection itself, so the owner must update the
 * items and notify the adapter to show a new choice.
 */
package com.dalmeren.subtitles.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalmeren.subtitles.entity.CaptionAlignInfo;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.List;

public class CaptionAlignAdapter extends RecyclerView.Adapter<CaptionAlignAdapter.CaptionViewHolder> {
    private Context context;
    private List<CaptionAlignInfo> items;
    private LayoutInflater inflater;
    private ItemClickListener listener;

    public CaptionAlignAdapter(Context context, List<CaptionAlignInfo> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of failing.
        return items == null ? 0 : items.size();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public CaptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_setting_caption_align, parent, false);
        return new CaptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CaptionViewHolder holder, int position) {
        CaptionAlignInfo item = items.get(position);
        // The icon comes from the item's drawable resource id, and setSelected marks the view so a
        // selector drawable can show the chosen state.
        holder.icon.setImageDrawable(this.context.getDrawable(item.getIconResId()));
        holder.icon.setSelected(item.isSelected());
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, item);
                }
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id stays tied to an item only while the list order does not
        // change.
        return position;
    }

    /**
     * Holds the icon view that each bind fills and makes tappable.
     */
    class CaptionViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        public CaptionViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.findViewById(R.id.rootView);
            icon = itemView.findViewById(R.id.imageView);
        }
    }
}
