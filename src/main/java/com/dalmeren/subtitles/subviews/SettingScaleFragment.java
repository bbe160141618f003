/*
 * Offers canvas aspect ratios in a grid and maps each style index to a numeric ratio. The list
 * order is not index order (index 5 sits third), so taps select by position and report that
 * position as menuIndex with the style index as the value under code 42. setScaleRatio and
 * refreshSelection match by index instead. setScaleRatio turns a stored ratio back into an index
 * through ratioForIndex.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.dalmeren.subtitles.adapter.ScaleAdapter;
import com.dalmeren.subtitles.entity.ScaleInfo;
import com.dalmeren.subtitles.entity.SettingItem;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.ArrayList;
import java.util.Locale;

public class SettingScaleFragment extends BaseView {

    /**
     * Set only by setScaleRatio; starts at 0.
     */
    private int scaleIndex;
    private GridView gridView;
    private ArrayList<ScaleInfo> scales;
    private ScaleAdapter scaleAdapter;

    public SettingScaleFragment(@NonNull Context context) {
        super(context);
    }

    private void initGrid() {
        gridView = findViewById(R.id.gridView);
        scaleAdapter = new ScaleAdapter(getContext(), scales);
        scaleAdapter.setListener(new ItemClickListener<ScaleInfo>() {
            @Override
            public void onItemClick(int i, ScaleInfo gridItem) {
                // Tapping the third cell clears the others and sends menuIndex 2 with value 5.
                for (int j = 0; j < scales.size(); j++) {
                    scales.get(j).setSelected(j == i);
                }
                SettingItem backgroundItem = new SettingItem();
                backgroundItem.menuName = getMenuName();
                backgroundItem.menuIndex = String.valueOf(i);
                backgroundItem.setValue(gridItem.getIndex() + "");
                sendSettingChanged(42, backgroundItem);
                scaleAdapter.notifyDataSetChanged();
            }
        });
        gridView.setAdapter(scaleAdapter);
    }

    public int getScaleIndex() {
        return scaleIndex;
    }

    /**
     * Compares with ==, so ratio must equal the rounded value exactly, such as 0.56f for 9:16 or
     * 1.778f for 16:9; with no match scaleIndex keeps its previous value. Needs initView to have
     * run.
     */
    public void setScaleRatio(float ratio) {

        for (int i = 0; i < scales.size(); i++) {
            if (ratioForIndex(scales.get(i).getIndex()) == ratio) {
                scaleIndex = scales.get(i).getIndex();
                break;
            }
        }

        refreshSelection();
    }

    private void loadScales() {
        if (scales == null)
            scales = new ArrayList<>();
        scales.clear();
        ScaleInfo scale1 = new ScaleInfo(0, "无", R.drawable.text_no64_ico);
        scales.add(scale1);
        ScaleInfo scale2 = new ScaleInfo(1, "9:16", R.drawable.text_huabu_1);
        scales.add(scale2);
        ScaleInfo scale8 = new ScaleInfo(5, "16:9", R.drawable.text_huabu_5);
        scales.add(scale8);

        ScaleInfo scale3 = new ScaleInfo(2, "1:1", R.drawable.text_huabu_2);
        scales.add(scale3);
        ScaleInfo scale4 = new ScaleInfo(3, "3:4", R.drawable.text_huabu_3);
        scales.add(scale4);

        ScaleInfo scale5 = new ScaleInfo(4, "4:3", R.drawable.text_huabu_4);
        scales.add(scale5);
        ScaleInfo scale7 = new ScaleInfo(6, "1080:1260", R.drawable.shipinhao);
        scales.add(scale7);

    }

    public void refreshSelection() {
        for (int i = 0; i < scales.size(); i++) {
            scales.get(i).setSelected(scales.get(i).getIndex() == scaleIndex);
        }
        scaleAdapter.notifyDataSetChanged();

    }

    @Override
    protected void initView(Context context) {
        inflate(context, R.layout.fragment_setting_scale, this);

        loadScales();
        initGrid();
    }

    /**
     * Rounds each ratio through a Locale.US string so the decimal point is always a dot, which
     * Float.parseFloat needs. 9:16 becomes 0.56 (two places), 16:9 becomes 1.778, 3:4 becomes
     * 0.75, 4:3 becomes 1.333 and 1080:1260 becomes 0.857. Index 0 and any unlisted index give 0.
     */
    public static float ratioForIndex(int index) {
        float result = 0f;
        switch (index) {
            case 0:
                result = 0;

                break;
            case 1:
                result = Float.parseFloat(String.format(Locale.US, "%.2f",  9f / 16f) );
                break;
            case 5:
                result = Float.parseFloat(String.format(Locale.US, "%.3f", 16f / 9f ));
                break;
            case 2:
                result = 1;
                break;
            case 3:
                result = Float.parseFloat(String.format(Locale.US, "%.3f",  3f / 4f) );
                break;
            case 4:
                result = Float.parseFloat(String.format(Locale.US, "%.3f",  4f / 3f) );
                break;
            case 6:
                result = Float.parseFloat(String.format(Locale.US, "%.3f",  1080f / 1260f) );
                break;

        }
        return result;

    }

    public String getMenuName() {
        return "scale";
    }
}
