/*
 * Fills a grid of text style cells and tracks which are chosen in selectedKeys, a map from a
 * position written as a decimal string to its SettingItem. setSelection fills the map in one of
 * two modes: single mode keeps one key, and multi mode toggles keys, with position 0 standing for
 * "none" and excluding all others. getView borders the cells whose key is in the map and draws
 * each cell by its action: fixed icons for clear and custom, a karaoke image for ACTION_CUSTOM2,
 * and for other items either a color drawable or a named drawable resource, depending on
 * colorMode. getSelectedKeys hands the chosen positions back as one comma-joined string.
 */
package com.dalmeren.subtitles.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalmeren.subtitles.entity.SettingItem;
import com.dalmeren.ui.R;
import com.dalmeren.util.ResUtils;
import com.dalmeren.util.StringUtils;
import com.dalmeren.view.RoundAngleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文字样式
 */
public class StyleAdapter2 extends BaseAdapter {
    private List<SettingItem> styles;
    //是有多选功能
    private boolean multiSelect = false;
    //记录当前选择的N个,或者1个(如果不是多选)
    private Map<String, SettingItem> selectedKeys = new HashMap<String, SettingItem>();
    private LayoutInflater inflater;
    //是否使用颜色,为true显示成纯色
    private boolean colorMode = false;
    /**
     * Drives the ACTION_CUSTOM2 cell, which shows its state through a selected or unselected image
     * rather than a border.
     */
    private boolean karaokeSelected = false;

    public StyleAdapter2(Context context, List<SettingItem> styles) {
        this.styles = styles;
        inflater = LayoutInflater.from(context);
    }

    public void setSelection(String... positions) {
        // Null or no arguments clear every selection.
        if (positions == null || positions.length <= 0) {
            //清空
            selectedKeys.clear();
        } else if (multiSelect) {
            //第一个位置,清空一下,因为第一个是无
            selectedKeys.remove(String.valueOf(0));
            // Runs after key "0" is removed, so choosing any real style drops "none". Example:
            // keys {"0"}, setSelection("2") gives {"2"}.
            for (String position : positions) {
                if (position == null) continue;
                int p = StringUtils.toInt(position);
                // Choosing "none" wipes every other key and ends the loop, so positions after it
                // are ignored.
                if (p == 0) {
                    //如果是无, 则只能选择第一个,
                    selectedKeys.clear();
                    selectedKeys.put(position, styles.get(p));
                    break;
                } else if (p < styles.size()) {
                    // Toggles: keys {"2"} with setSelection("2","3") gives {"3"}. The item's own
                    // selected flag is updated only in this toggle branch.
                    if (selectedKeys.containsKey(position)) {
                        //取消选择
                        styles.get(p).setSelected(false);
                        selectedKeys.remove(position);
                    } else {
                        //选中
                        styles.get(p).setSelected(true);
                        selectedKeys.put(position, styles.get(p));
                    }
                }
            }
        } else {
            //只允许选择1个
            selectedKeys.clear();
            String key;
            // With more than one argument, single mode takes the second and ignores the others.
            // Example: setSelection("4","5") selects 5.
            if (positions.length > 1) {
                key = positions[1];
            } else {
                key = positions[0];
            }

            if (key != null) {
                int p = StringUtils.toInt(key);
                // A position at or past the end of the list is dropped, leaving nothing selected.
                if (p < styles.size()) {
                    //选中
                    selectedKeys.put(key, styles.get(p));
                }
            }
        }
        this.notifyDataSetChanged();
    }

    public boolean isKaraokeSelected() {
        return karaokeSelected;
    }

    /**
     * 设置是否多选
     *
     * @param multiSelect
     */
    public void setMultiSelect(boolean multiSelect) {
        // Only changes how later setSelection calls behave; keys already stored stay as they are.
        this.multiSelect = multiSelect;
    }

    @Override
    public int getCount() {
        return styles.size();
    }

    @Override
    public Object getItem(int position) {
        return styles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_setting_grid1, null);
            holder = new ViewHolder();
            holder.rootView = convertView.findViewById(R.id.rootView);
            holder.imageView = (RoundAngleImageView) convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SettingItem item = styles.get(position);

        // Keys are compared as String.valueOf(position), so they must be plain decimals: "3"
        // matches position 3, "03" does not. The ACTION_CUSTOM2 cell never gets the border even
        // when its key is stored.
        if (selectedKeys.containsKey(String.valueOf(position)) && item.getAction() != SettingItem.ACTION_CUSTOM2) {
            holder.rootView.setBackgroundResource(R.drawable.shape_corner_red);
        } else {
            holder.rootView.setBackgroundResource(R.drawable.view_selector);
        }

        // The clear and custom cells drop any background left on a recycled view, while other
        // cells keep it.
        if (item.getAction() == SettingItem.ACTION_CLEAR) {
            holder.imageView.setImageResource(R.drawable.text_no64_ico);
            holder.imageView.setBackground(null);
        } else if (item.getAction() == SettingItem.ACTION_CUSTOM) {
            holder.imageView.setImageResource(R.drawable.text_add_ico);
            holder.imageView.setBackground(null);
        } else if (item.getAction() == SettingItem.ACTION_CUSTOM2) {
            if (karaokeSelected) {
                holder.imageView.setImageResource(R.drawable.karaok_2_line_selected);
            } else {
                holder.imageView.setImageResource(R.drawable.karaok_2_line_unselected);
            }
        } else {
            // colorMode draws the item's value as a color swatch; otherwise the drawable resource
            // is resolved from the item's name.
            if (colorMode) {
                holder.imageView.setImageDrawable(createBackground(item.getValue()));
            } else {
                holder.imageView.setImageResource(ResUtils.getDrawableId(item.getName()));
            }
        }
        return convertView;
    }

    public void setKaraokeSelected(boolean karaokeSelected) {
        this.karaokeSelected = karaokeSelected;
    }

    /**
     * 选中某个位置
     *
     * @param position
     */
    public void selectPosition(int position) {
        // In multi mode this toggles the position, and position 0 replaces every selection with
        // "none".
        setSelection(String.valueOf(position));
    }

    public String getSelectedKeys() {
        StringBuffer sb = new StringBuffer();
        // HashMap order is not fixed, so keys {"2","5"} may come back as "2,5" or "5,2".
        for (String key : selectedKeys.keySet()) {
            sb.append(key);
            sb.append(",");
        }
        // Drops the trailing comma; an empty selection returns an empty string.
        String keys = sb.length() > 0 ? sb.deleteCharAt(sb.length() - 1).toString() : "";
        return keys;
    }

    class ViewHolder {
        View rootView;
        RoundAngleImageView imageView;
    }

    /**
     * Read only in getView, so it shows after the next redraw.
     */
    public void setColorMode(boolean colorMode) {
        this.colorMode = colorMode;
    }

    public SettingItem getStyle(int position) {
        return styles.get(position);
    }

    private Drawable createBackground(String color) {
        GradientDrawable drawable = null;
        // Two colors joined by a comma make a top-to-bottom gradient: "#FF0000,#0000FF" goes from
        // red at the top to blue at the bottom. Parts after the second are ignored, and
        // Color.parseColor throws IllegalArgumentException on any color it cannot parse.
        if (color.contains(",")) {//1渐变
            String[] colors = color.split(",");
            drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                    Color.parseColor(colors[0]), Color.parseColor(colors[1])
            });
            return drawable;
        } else {//2纯色
            // A value without a comma is parsed as a single solid color.
            return new ColorDrawable(Color.parseColor(color));
        }
    }
}
