/*
 * Lets the user configure indicator lights: a count of 1 to 4 from four buttons, one of seven
 * shapes from a horizontal list, and a time range from a RangeSelectBar. The chosen values live in
 * indicatorCount, shapeType, beginTimeUs and endTimeUs, and updateViews copies them into the
 * widgets. When an IndicatorConfig is bound through setIndicatorConfig, each change is also
 * written into that object and sent with sendSettingChanged code 50. With no config bound, changes
 * stay local until getIndicatorConfig builds one. The fragment keeps times in microseconds, while
 * the config holds them divided by 1000.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.dalmeren.subtitles.adapter.IndicatorShapeAdapter;
import com.dalmeren.subtitles.entity.IndicatorShapeInfo;
import com.dalmeren.subtitles.subviews.SettingIndicatorView.IndicatorConfig;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;
import com.dalmeren.view.RangeSelectBar;

import java.util.ArrayList;

public class SettingIndicatorFragment extends BaseView implements View.OnClickListener{
    private IndicatorShapeAdapter shapeAdapter;
    private ArrayList<IndicatorShapeInfo> shapes;
    private RecyclerView shapeListView;
    private View countButton1;
    private View countButton2;
    private View countButton3;
    private View countButton4;
    /**
     * Null until it is bound by setIndicatorConfig or built by getIndicatorConfig; while it is
     * null, user changes are not broadcast.
     */
    private IndicatorConfig config; // 进度条配置
    private int shapeType = -1; // 形状：小黄鸭、爱心、盾牌、木马、红灯、闪电、星星，-1 为未选择
    private int indicatorCount = 3; // 指示灯个数
    private RangeSelectBar rangeSelectBar;
    /**
     * Range bounds in microseconds, pushed into rangeSelectBar by updateViews and updated by the
     * bar's change listener.
     */
    private long beginTimeUs;
    private long endTimeUs;

    public int getIndicatorCount() {
        return indicatorCount;
    }

    /**
     * Creates the config on the first call and afterwards refills the same object, so later edits
     * are sent live with code 50. Times are read from the range bar rather than the fields and
     * divided by 1000, so 2500000 becomes 2500. An unselected shape (-1) gives a null bitmap, and
     * a new bitmap is decoded on every call.
     */
    public IndicatorConfig getIndicatorConfig() {
        int type = getIndicatorShapeType();
        Bitmap bitmap = createBitmap(type);
        int count = getIndicatorCount();

        if (config == null) {
            config = new IndicatorConfig();
        }

        config.setShapeType(type);
        config.setBitmap(bitmap);
        config.setCount(count);
        config.setBeginTime(rangeSelectBar.getBeginTimeUs()/1000);
        config.setEndTime(rangeSelectBar.getEndTimeUs()/1000);

        return config;
    }

    private int getIndicatorShapeType() {
        return shapeType;
    }

    public SettingIndicatorFragment(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.indicator_count_1) {
            indicatorCount = 1;
            if (config != null) {
                config.setCount(1);
                sendSettingChanged(50, config);
            }
            updateViews();
        } else if (v.getId() == R.id.indicator_count_2) {
            indicatorCount = 2;
            if (config != null) {
                config.setCount(2);
                sendSettingChanged(50, config);
            }
            updateViews();
        } else if (v.getId() == R.id.indicator_count_3) {
            indicatorCount = 3;
            if (config != null) {
                config.setCount(3);
                sendSettingChanged(50, config);
            }
            updateViews();
        } else if (v.getId() == R.id.indicator_count_4) {
            indicatorCount = 4;
            if (config != null) {
                config.setCount(4);
                sendSettingChanged(50, config);
            }
            updateViews();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Asks every ancestor not to intercept the current gesture, so drags on the range bar or
        // shape list stay in this view instead of being taken by an enclosing scrolling container.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Must run after initView, because updateViews uses the views that initView finds. A null
     * config resets to 3 lights, no shape and a range of 0 to 3000000 µs (3 s). Otherwise times
     * are multiplied by 1000, so a beginTime of 1500 gives 1500000 µs. The object itself is kept,
     * so later edits write into the caller's config.
     */
    public void setIndicatorConfig(IndicatorConfig config) {
        if (config != null) {
            this.indicatorCount = config.getCount();
            this.shapeType = config.getShapeType();
            this.beginTimeUs = config.getBeginTime() * 1000;
            this.endTimeUs = config.getEndTime() * 1000;
        } else {
            this.indicatorCount = 3;
            this.shapeType = -1;
            this.beginTimeUs = 0;
            this.endTimeUs = 3000000;
        }
        this.config = config;
        updateViews();
    }

    /**
     * Shapes are matched by their index (1 to 7), not by their list position, so a shapeType of -1
     * leaves none selected.
     */
    private void updateViews() {
        countButton1.setSelected(1 == indicatorCount);
        countButton2.setSelected(2 == indicatorCount);
        countButton3.setSelected(3 == indicatorCount);
        countButton4.setSelected(4 == indicatorCount);

        if (shapes != null && shapes.size() > 0) {
            for (int i=0; i < shapes.size(); i++) {
                shapes.get(i).setSelected(shapes.get(i).getIndex() == shapeType);
            }
        }
        shapeAdapter.notifyDataSetChanged();

        rangeSelectBar.setBeginTimeUs(this.beginTimeUs);
        rangeSelectBar.setEndTimeUs(this.endTimeUs);
    }

    /**
     * Resets the count to 3 before the first updateViews. The shape adapter must already exist,
     * which is why initView calls initShapes first.
     */
    private void initViews() {
        indicatorCount = 3;
        countButton1 = findViewById(R.id.indicator_count_1);
        countButton2 = findViewById(R.id.indicator_count_2);
        countButton3 = findViewById(R.id.indicator_count_3);
        countButton4 = findViewById(R.id.indicator_count_4);

        countButton1.setOnClickListener(this);
        countButton2.setOnClickListener(this);
        countButton3.setOnClickListener(this);
        countButton4.setOnClickListener(this);

        shapeListView = findViewById(R.id.indicator_shape_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        shapeListView.setLayoutManager(layoutManager);
        shapeListView.setAdapter(shapeAdapter);

        rangeSelectBar = findViewById(R.id.range_select_bar);
        rangeSelectBar.setChangeListener(new RangeSelectBar.RangeChangeListener() {
            @Override
            public void onRangeChanged(long startUs, long endUs) {
                beginTimeUs = startUs;
                endTimeUs = endUs;
                if (config != null) {
                    config.setBeginTime(startUs / 1000);
                    config.setEndTime(endUs / 1000);
                    sendSettingChanged(50, config);
                }
            }
        });
        updateViews();
    }

    @Override
    protected void initView(Context context) {
        inflate(context, R.layout.fragment_setting_indicator, this);
        initShapes();
        initViews();
    }

    /**
     * Builds the seven shape entries with indices 1 to 7 in list order, so each entry's index is
     * its position plus one. Each entry starts selected only if it matches the current shapeType.
     */
    private void initShapes() {
        shapes = new ArrayList<>();
        IndicatorShapeInfo yazi = new IndicatorShapeInfo(1, "小黄鸭", R.drawable.indicator_button_yazi);
        yazi.setSelected(1 == shapeType);
        shapes.add(yazi);
        IndicatorShapeInfo aixin = new IndicatorShapeInfo(2, "爱心", R.drawable.indicator_button_aixin);
        aixin.setSelected(2 == shapeType);
        shapes.add(aixin);
        IndicatorShapeInfo dunpail = new IndicatorShapeInfo(3, "盾牌", R.drawable.indicator_button_dunpai);
        dunpail.setSelected(3 == shapeType);
        shapes.add(dunpail);
        IndicatorShapeInfo ma = new IndicatorShapeInfo(4, "木马", R.drawable.indicator_button_ma);
        ma.setSelected(4 == shapeType);
        shapes.add(ma);
        IndicatorShapeInfo redcircle = new IndicatorShapeInfo(5, "红灯", R.drawable.indicator_button_red_circle);
        redcircle.setSelected(5 == shapeType);
        shapes.add(redcircle);
        IndicatorShapeInfo shandian = new IndicatorShapeInfo(6, "闪电", R.drawable.indicator_button_shandian);
        shandian.setSelected(6 == shapeType);
        shapes.add(shandian);
        IndicatorShapeInfo xingxing = new IndicatorShapeInfo(7, "星星", R.drawable.indicator_button_xingxing);
        xingxing.setSelected(7 == shapeType);
        shapes.add(xingxing);

        shapeAdapter = new IndicatorShapeAdapter(getContext(), shapes);
        shapeAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, Object object) {
                // Selects by position, then takes the entry's index, so position 0 gives shapeType
                // 1. A bound config also gets a freshly decoded bitmap for that shape.
                for (int i = 0; i < shapes.size(); i++) {
                    shapes.get(i).setSelected(position == i);
                }
                shapeType = shapes.get(position).getIndex();

                if (config != null) {
                    config.setShapeType(shapeType);
                    config.setBitmap(createBitmap(shapeType));
                    sendSettingChanged(50, config);
                }
                shapeAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Maps shape types 1 to 7 to their drawables and decodes a new bitmap on each call. A value of
     * -1, or any other value outside 1 to 7, gives null.
     */
    private Bitmap createBitmap(int type) {
        Bitmap bitmap = null;
        if (type == -1) {
            return null;
        }
        switch (type) {
            case 1:
                bitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.indicator_yazi);
                break;
            case 2:
                bitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.indicator_aixin);
                break;
            case 3:
                bitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.indicator_dunpai);
                break;
            case 4:
                bitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.indicator_ma);
                break;
            case 5:
                bitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.indicator_red_circle);
                break;
            case 6:
                bitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.indicator_shandian);
                break;
            case 7:
                bitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.indicator_xingxing);
                break;
        }
        return bitmap;
    }

    public String getMenuName() {
        return "progress_bar";
    }
}
