/*
 * Shows effect items in a RecyclerView list, each row with a cover image loaded by Glide, a VIP
 * badge and a title. The adapter owns one list that setItems replaces and insertItems extends.
 * Binding reads that list by position, and a row click reads it again by the holder's current
 * position to open AEffectInfoActivity for that item. setTitleColor only affects rows bound after
 * it is called.
 */
package com.dalmeren.effect.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalmeren.common.BaseActivity;
import com.dalmeren.effect.AEffectInfoActivity;
import com.dalmeren.effect.model.EffectItem;
import com.dalmeren.ui.R;
import com.dalmeren.util.ResUtils;
import com.dalmeren.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;

public class AEffectListAdapter extends RecyclerView.Adapter<AEffectListAdapter.BaseViewHolder> {

    /**
     * Assigned once and never replaced, so setItems copies entries into it instead of keeping the
     * caller's list.
     */
    private List<EffectItem> items = new ArrayList<>();
    private BaseActivity activity;
    private String titleColor;

    public AEffectListAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Null or empty input leaves the list empty, and a full redraw follows in every case.
     */
    public void setItems(List<EffectItem> items) {
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * No notify call follows, so the RecyclerView is not told of this change here.
     */
    public void clearItems() {
        items.clear();
    }

    /**
     * positionStart must lie between 0 and the current size, or addAll throws; announcing only the
     * inserted range lets existing rows shift without a full rebind.
     */
    public void insertItems(int positionStart, List<EffectItem> items) {
        this.items.addAll(positionStart, items);
        notifyItemRangeInserted(positionStart, items.size());
    }

    /**
     * Returns the live list, so edits made through it skip every notify call.
     */
    public List<EffectItem> getItems() {
        return items;
    }

    /**
     * Must be a string Color.parseColor accepts, such as "#FF0000"; any other non-empty value
     * makes bind throw.
     */
    public void setTitleColor(String color) {
        titleColor = color;
    }

    @Override
    public AEffectListAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_aeffect_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int position) {
        holder.bind(items.get(position), position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row's position now, not the one it was bound at: rows move when others are
                // added or removed without being bound again.
                int current = holder.getAdapterPosition();
                // The detail screen opens only when the activity's checkUserLogin returns true.
                if (current != RecyclerView.NO_POSITION && activity.checkUserLogin()) {
                    AEffectInfoActivity.start(activity, items.get(current));
                }
            }
        });
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        void bind(Object item, int position) {
        }

    }

    /**
     * Holds the row's views, looked up once per inflated layout so that rebinding a recycled row
     * does not search again.
     */
    class ListViewHolder extends BaseViewHolder {

        RoundAngleImageView coverImage;
        ImageView vipImage;
        TextView titleText;

        public ListViewHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.coverImage);
            vipImage = view.findViewById(R.id.vipImage);
            titleText = view.findViewById(R.id.titleText);
        }

        @Override
        void bind(Object data, int position) {
            if (data != null) {
                // The cast holds because every bind call passes an entry from items.
                EffectItem songModel = (EffectItem) data;
                vipImage.setVisibility(songModel.isVip() ? View.VISIBLE : View.GONE);
                Glide.with(activity).load(songModel.getImageUrl())
                        .apply(new RequestOptions().placeholder(R.drawable.placeholder).error(R.drawable.placeholder)).into(coverImage);
                titleText.setText(songModel.getTitle());
                // Text color is set on both branches, so a recycled row never keeps the color from
                // its previous item.
                if (!TextUtils.isEmpty(titleColor)) {
                    titleText.setTextColor(Color.parseColor(titleColor));
                } else {
                    titleText.setTextColor(ResUtils.getColor(R.color.black));
                }
            }
        }
    }

}
