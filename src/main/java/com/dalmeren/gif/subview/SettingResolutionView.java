/*
 * A resolution picker: six preset icons in a horizontal list, plus a checkbox that enables typed
 * width and height fields. Picking a preset turns fixed mode off, reports the preset's size and
 * index at once, and highlights it. Checking the box enables the fields and clears the highlight
 * by setting selectedIndex to -1. The done button validates the typed size when fixed mode is on
 * and reports it, then reports the current index. selectedIndex is shared between this view and
 * the adapter, which reads it on every bind.
 */
package com.dalmeren.gif.subview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalmeren.ui.R;

public class SettingResolutionView extends FrameLayout {
    // 自定义接口定义以及接口对象
    private ResolutionListener listener;
    private EditText widthEdit;
    private EditText heightEdit;
    private CheckBox fixedCheckBox;
    private ResolutionAdapter adapter;
    /**
     * 0 highlights the first preset at start; -1 means no preset, set when fixed mode turns on.
     */
    private int selectedIndex = 0;

    public SettingResolutionView(Context context, ResolutionListener listener) {
        super(context);
        this.listener = listener;
        initView(context);
    }

    /**
     * Called from the checkbox listener and from preset taps. setChecked(false) from a tap
     * re-enters through the checkbox listener only if the box was checked, and the second
     * setChecked finds no change, so the recursion stops after one round.
     */
    private void setFixedEditable(boolean isFixed) {
        fixedCheckBox.setChecked(isFixed);
        widthEdit.setEnabled(isFixed);
        heightEdit.setEnabled(isFixed);
        if (isFixed) {
            widthEdit.setTextColor(Color.BLACK);
            heightEdit.setTextColor(Color.BLACK);
            // No preset stays highlighted while a custom size is being typed.
            selectedIndex = -1;
            adapter.notifyDataSetChanged();
        } else {
            widthEdit.setTextColor(Color.GRAY);
            heightEdit.setTextColor(Color.GRAY);
        }
    }

    /**
     * Moves only the highlight; neither the checkbox nor the listener is touched.
     */
    public void setSelection(int index) {
        selectedIndex = index;
        adapter.notifyDataSetChanged();
    }

    private void initView(Context context) {
        inflate(context, R.layout.layout_gif_menu_resolution, this);
        fixedCheckBox = findViewById(R.id.fixedCheckbox);
        fixedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setFixedEditable(isChecked);
            }
        });
        widthEdit = findViewById(R.id.preWidthEdit);
        heightEdit = findViewById(R.id.preHeightEdit);
        findViewById(R.id.doneTv).setOnClickListener(view -> onDoneClicked(context, view));
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adds a 20 px gap after each preset icon.
                outRect.set(0, 0, 20, 0);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ResolutionAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void onDoneClicked(Context context, View view) {
        if (listener == null) {
            return;
        }
        // Only fixed mode reads the text fields; in preset mode the size was already sent when the
        // preset was tapped.
        if (fixedCheckBox.isChecked()) {
            String widthStr = widthEdit.getText().toString();
            String heightStr = heightEdit.getText().toString();
            // Empty fields get their own message before parsing is tried.
            if (TextUtils.isEmpty(widthStr) || TextUtils.isEmpty(heightStr)) {
                Toast.makeText(context, "请输入固定宽高值", Toast.LENGTH_SHORT).show();
                return;
            }
            int width;
            int height;
            try {
                // Non-numeric text, or values beyond int range such as "3000000000", throw
                // NumberFormatException. A leading minus sign parses, and such values are caught
                // by the check below.
                width = Integer.valueOf(widthStr);
                height = Integer.valueOf(heightStr);
            } catch (NumberFormatException e) {
                Toast.makeText(context, "请输入有效固定宽高值", Toast.LENGTH_SHORT).show();
                return;
            }
            // "0" or "-5" parse fine but are rejected here.
            if (width <= 0 || height <= 0) {
                Toast.makeText(context, "请输入有效固定宽高值", Toast.LENGTH_SHORT).show();
                return;
            }
            // type is normally -1 here, because turning fixed mode on set it, unless setSelection
            // changed it afterwards.
            listener.onSizeSelected(width, height, selectedIndex);
        }
        // In fixed mode this follows onSizeSelected; in preset mode it is the only call.
        listener.onIndexSelected(selectedIndex);
    }

    private class MenuViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;

        public MenuViewHolder(@NonNull View itemView) {
            super(itemView);
            View contentView = itemView.findViewById(R.id.menuLayout);
            icon = itemView.findViewById(R.id.menuIv);
        }
    }

    private class ResolutionAdapter extends RecyclerView.Adapter<MenuViewHolder> {

        /**
         * iconIds and resolutions are parallel arrays indexed by adapter position. The item count
         * comes from iconIds, so both must keep the same length.
         */
        private int[] iconIds = new int[]{R.drawable.text_no64_ico, R.drawable.stitch_resolution_0, R.drawable.stitch_resolution_4
                , R.drawable.stitch_resolution_1, R.drawable.stitch_resolution_2, R.drawable.stitch_resolution_3};
        private int[][] resolutions = new int[][]{ {720, 720}, {720, 1280}, {1280, 720}, {720, 720}, {800, 600}, {600, 800} };

        @NonNull
        @Override
        public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_menu_item, parent, false);
            return new MenuViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
            holder.icon.setImageResource(iconIds[position]);
            // position is captured at bind; notifyDataSetChanged rebinds every row, so it stays
            // current.
            holder.itemView.setOnClickListener(view -> onItemClicked(position, view));
            if (position == selectedIndex) {
                holder.itemView.setBackgroundResource(R.drawable.shape_corner_gray_focus);
            } else {
                holder.itemView.setBackgroundResource(R.drawable.view_selector);
            }
        }

        @Override
        public int getItemCount() {
            return iconIds.length;
        }

        /**
         * Fixed mode is turned off first, which leaves selectedIndex alone when false. Then the
         * size is reported, e.g. index 2 sends 1280, 720, 2, and only then is the highlight moved.
         */
        private void onItemClicked(int index, View view) {
            setFixedEditable(false);
            if (listener != null) {
                listener.onSizeSelected(resolutions[index][0], resolutions[index][1], index);

            }
            selectedIndex = index;
            notifyDataSetChanged();
        }
    }

    // 自定义接口
    public interface ResolutionListener {
        /**
         * type is the preset index, or -1 (or whatever setSelection set) for a typed size.
         */
        void onSizeSelected(int width, int height, int type);
        void onIndexSelected(int index);
    }
}
