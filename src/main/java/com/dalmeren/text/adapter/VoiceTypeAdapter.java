/*
 * Feeds a RecyclerView with one row per VoiceType, inflating each row from a layout and filling in
 * its description text, icon, VIP badge and chosen mark. The list is replaced as a whole through
 * setVoiceTypes, which redraws every row. A tap on a row goes to an optional listener as the row's
 * adapter position. Until a list is set, the adapter reports no rows.
 */
package com.dalmeren.text.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmeren.text.voice.VoiceType;
import com.dalmeren.ui.R;

import java.util.List;

public class VoiceTypeAdapter extends RecyclerView.Adapter<VoiceTypeAdapter.VoiceTypeViewHolder> {

    private List<VoiceType> voiceTypes;

    /**
     * May be null when passed to the constructor; onCreateViewHolder then takes the parent's
     * context and keeps it for loading icons in onBindViewHolder.
     */
    private Context context;

    private OnItemClickListener itemClickListener;

    public VoiceTypeAdapter(Context context) {
        this.context = context;
    }


    @Override
    public int getItemCount() {
        return voiceTypes == null ? 0 : voiceTypes.size();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up only after another
     * notify call.
     */
    public void setVoiceTypes(List<VoiceType> voiceTypes) {
        this.voiceTypes = voiceTypes;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VoiceTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        return new VoiceTypeViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.layout_text_voice_type, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VoiceTypeViewHolder holder, final int position) {
        VoiceType voiceType = voiceTypes.get(position);

        holder.descView.setText(voiceType.getDescription());
        holder.headView.setImageDrawable(ContextCompat.getDrawable(context, voiceType.getIconRes()));
        // The handler captures the position at bind time and is replaced on every bind. The
        // listener is read at click time, so it can be set after rows already exist.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, position);
                }
            }
        });
        // Both visibility branches are set because holders are recycled; without the else branch,
        // a reused row would keep the previous item's badge or mark.
        if (voiceType.isVip()) {
            holder.vipView.setVisibility(View.VISIBLE);
        } else {
            holder.vipView.setVisibility(View.GONE);
        }

        if (voiceType.isChosen()) {
            holder.chooseView.setVisibility(View.VISIBLE);
        } else {
            holder.chooseView.setVisibility(View.GONE);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    class VoiceTypeViewHolder extends RecyclerView.ViewHolder {

        private TextView descView;
        private ImageView chooseView;
        private ImageView headView;
        private ImageView vipView;

        public VoiceTypeViewHolder(@NonNull View itemView) {
            super(itemView);
            chooseView = itemView.findViewById(R.id.text_item_voice_type_choose);
            headView = itemView.findViewById(R.id.text_item_voice_type_head);
            descView = itemView.findViewById(R.id.text_item_voice_type_desc);
            vipView = itemView.findViewById(R.id.text_item_voice_type_vip);
        }
    }
}
