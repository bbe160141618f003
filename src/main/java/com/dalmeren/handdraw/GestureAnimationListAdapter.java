/*
 * Binds gesture animation items to cards that show an animated icon loaded with Glide, a title, a
 * description and a selection marker. Taps on the icon area are passed as positions to an optional
 * ItemClickListener. The adapter itself never changes which item is selected.
 */
package com.dalmeren.handdraw;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalmeren.handdraw.gesture.GestureAnimationItem;
import com.dalmeren.ui.R;

import java.util.ArrayList;

public class GestureAnimationListAdapter extends RecyclerView.Adapter<GestureAnimationListAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The list is stored and read directly for the item count and for binding, so any change to it
     * needs a notify call before it appears.
     */
    private ArrayList<GestureAnimationItem> items;

    public GestureAnimationListAdapter(Context context, ArrayList<GestureAnimationItem> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private ItemClickListener listener;

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.gesture_animation_item, viewGroup, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {
        Glide.with(context)
                .load(items.get(i).getIconRes())
                .into(viewHolder.gifView);
        viewHolder.titleView.setText(items.get(i).getTitle());
        viewHolder.descriptionView.setText(items.get(i).getDescription());
        // The marker follows the item's isSelected flag at bind time, so after the listener
        // changes the selection, the affected rows must be rebound to update it.
        if (items.get(i).isSelected()) {
            viewHolder.selectStateView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectStateView.setVisibility(View.GONE);
        }
        // The click reports the position from this bind; when no listener is set, taps do nothing.
        viewHolder.gifContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(i);
                }
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout gifContainer;
        private ImageView gifView;
        private TextView titleView;
        private TextView descriptionView;
        private View selectStateView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            gifContainer = (RelativeLayout) itemView.findViewById(R.id.gif_container);
            gifView = (ImageView) itemView.findViewById(R.id.gif_view);
            titleView = (TextView) itemView.findViewById(R.id.title);
            descriptionView = (TextView) itemView.findViewById(R.id.description);
            selectStateView = itemView.findViewById(R.id.select_state_view);
            // The cast requires gif_container to sit inside a ConstraintLayout. With a 345:108
            // ratio, for example, a container 690 pixels wide is laid out 216 pixels tall.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) gifContainer.getLayoutParams();
            layoutParams.dimensionRatio = "345:108";
            gifContainer.setLayoutParams(layoutParams);
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
