/*
 * Builds the text style panel's tabs from the style categories held in AppData, and starts a load
 * when there are none. setUp creates a Handler, adds a page per category, and calls
 * EditorDataLoader.loadStyles with that handler if no page was added. It then appends the color
 * page and binds all pages. When the handler later receives message 5008 and categories are
 * present, it reads them into pages and binds the pager again. Every page and the confirm button
 * report to the ItemClickCallback passed to setUp.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalmeren.common.EditorDataLoader;
import com.dalmeren.data.AppData;
import com.dalmeren.subtitles.callback.ItemClickCallback;
import com.dalmeren.ui.R;

import java.util.ArrayList;
import java.util.Set;

/**
 * Tabbed text style panel: one page per group in AppData.styleCategories plus a final color page.
 */
public class AudioSettingStyleView extends FrameLayout {
    public AudioSettingStyleView(@NonNull Context context) {
        this(context, null);
    }

    private Context context;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ItemClickCallback listener;

    /**
     * Pages in tab order. The list is created in setUp, so loadStyles and bindPages depend on
     * setUp having run.
     */
    private ArrayList<BaseView> views;
    private SettingViewPagerAdapter adapter;
    private Handler handler;

    private void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.subview_color_setting, this);
        tabLayout = findViewById(R.id.colorTabLayout);
        viewPager = findViewById(R.id.colorViewPager);

        TextView confirmText = findViewById(R.id.confirmText);
        confirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onItemClick(100, null);
                }
            }
        });
    }

    public void setUp(ItemClickCallback listener) {
        this.listener = listener;
        // The no-argument Handler binds to the looper of the thread calling setUp, so that thread
        // needs a looper, and messages are handled on it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 5008) {
                    // Rebinds only when the categories map is non-empty; otherwise the current
                    // pages stay as they are.
                    if (AppData.styleCategories.size() > 0) {
                        loadStyles();
                        bindPages();
                    }
                }
            }
        };

        views = new ArrayList<>();
        loadStyles();

        // No pages here means no categories were available yet, so a load is started and the
        // handler completes the setup.
        if (views.size() == 0) {
            EditorDataLoader stylePresenter = new EditorDataLoader(handler);
            stylePresenter.loadStyles();
        }


        // The color page is added after the categories, so it is the last tab when categories were
        // present at setUp.
        BaseView colorFragment = new SettingColorStyleFragment(context);
        colorFragment.setSettingChangedListener(listener);
        colorFragment.setTitle("颜色");
        views.add(colorFragment);

        adapter = new SettingViewPagerAdapter();
        bindPages();

    }


    /**
     * Reuses the same adapter: setViews gives it the current list and setAdapter makes the pager
     * rebuild from it. The offscreen limit equals the page count, so every page stays alive.
     */
    private void bindPages() {
        adapter.setViews(views);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(views.size());
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < views.size(); i++) {
            tabLayout.getTabAt(i).setText(views.get(i).getTitle());
        }
    }

    public AudioSettingStyleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public AudioSettingStyleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }


    private void loadStyles() {
        // Tabs follow the key set's iteration order, and empty keys are skipped.
        Set<String> types = AppData.styleCategories.keySet();

        for (String type : types) {
            if (!TextUtils.isEmpty(type)) {
                AudioSettingStyleFragment fragment = new AudioSettingStyleFragment(context);
                fragment.setData(AppData.styleCategories.get(type));
                fragment.setSettingChangedListener(listener);
                fragment.setTitle(type);
                // The category with exactly this key is inserted at index 0 and becomes the first
                // tab, ahead of the others, which keep iteration order.
                if ("旋转".equals(type)) {
                    views.add(0, fragment);
                } else {
                    views.add(fragment);
                }

            }
        }
    }
}
