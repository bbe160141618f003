/*
 * Shows SettingItem tiles in a grid and tracks which positions are chosen. toggleSelection updates
 * selectedItems in single or multi mode, then calls notifyDataSetChanged so getView draws a red
 * frame on each chosen tile. A tile's image comes from its action (clear or custom icon), from its
 * value as a solid or gradient colour in colorMode, or from a drawable looked up by its name.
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
import com.dalmeren.view.RoundAngleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubtitleGridAdapter extends BaseAdapter {
    // 控制对多选列表的支持
    private boolean multiSelect = false;
    // 特别支持颜色表
    private boolean colorMode = false;
    private List<SettingItem> items;
    //多选集合
    private Map<Integer,SettingItem> selectedItems = new HashMap<>();
    private LayoutInflater inflater;

    public SubtitleGridAdapter(Context context, List<SettingItem> list) {
        items = list;
        inflater = LayoutInflater.from(context);
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        GridViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.layout_setting_grid3, null);;
            holder = new GridViewHolder();
            holder.rootView = view.findViewById(R.id.rootView);
            holder.imageView = (RoundAngleImageView) view.findViewById(R.id.imageView);
            view.setTag(holder);
        } else {
            holder = (GridViewHolder) view.getTag();
        }
        SettingItem item = items.get(position);
        if(selectedItems.containsKey(position)){
            holder.rootView.setBackgroundResource(R.drawable.shape_corner_red);
        }else{
            holder.rootView.setBackgroundResource(R.drawable.view_selector);
        }
        // Action icons take priority over colorMode and name lookup, and their background is
        // cleared.
        if (item.getAction()==SettingItem.ACTION_CLEAR){
            holder.imageView.setImageResource(R.drawable.text_no2_ico);
            holder.imageView.setBackground(null);
        }else if (item.getAction()==SettingItem.ACTION_CUSTOM){
            holder.imageView.setImageResource(R.drawable.text_add_ico);
            holder.imageView.setBackground(null);
        }else if(colorMode){
            Drawable background = createColorDrawable(item.getValue());
            holder.imageView.setImageDrawable(background);
        }else{
            holder.imageView.setImageResource(ResUtils.getDrawableId(item.getName()));
        }
        return view;
    }

    /**
     * Single-select mode, position 0 and positions past the end all clear the set; the first two
     * cases then select only that position. In multi mode any other position removes 0 and flips
     * both its own membership and the item's selected flag. With multi on and {2, 3} chosen,
     * toggling 3 leaves {2}, toggling 0 leaves {0}, and toggling 5 after that leaves {5}.
     */
    public void toggleSelection(int position) {
        if(!multiSelect || items.size()<=position || position==0){
            selectedItems.clear();
            //单选，或点击了空项目
            if(items.size()>position){
                selectedItems.put(position, items.get(position));
            }
        }else {
            //支持多选，并且点击非空项目
            //清空空项目
            selectedItems.remove(0);
            //判断，如不包含,加入集合
            if(selectedItems.containsKey(position)){
                items.get(position).setSelected(false);
                selectedItems.remove(position);
            }else{
                items.get(position).setSelected(true);
                selectedItems.put(position, items.get(position));
            }
        }

        notifyDataSetChanged();
    }

    //私有方法 创建背景
    private Drawable createColorDrawable(String v){
        // A value with a comma is split into two colours for a top-to-bottom gradient, e.g.
        // "#FF0000,#0000FF"; any other value is one solid colour. Only the first two parts are
        // read, and Color.parseColor throws IllegalArgumentException on text it cannot parse.
        Drawable colorDrawable;
        if(v.contains(",")){
            //渐变色的时候，走这条路
            String[] vs = v.split(",");
            int startColor = Color.parseColor(vs[0]);
            int endColor = Color.parseColor(vs[1]);
            colorDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{startColor, endColor});
        }else{
            //普通的单色
            int color = Color.parseColor(v);
            colorDrawable = new ColorDrawable(color);
        }
        return colorDrawable;
    }

    class GridViewHolder {
        View rootView;
        RoundAngleImageView imageView;
    }

}
