/*
 * Uses the same tabbed-panel pattern with a single effect page. Construction inflates the effect
 * layout and wires the confirm button. setUp creates the page, hands it the shared
 * ItemClickCallback, and binds it to the pager and tabs. The confirm button forwards id 100 with a
 * null payload to that callback once setUp has set it.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalmeren.subtitles.callback.ItemClickCallback;
import com.dalmeren.ui.R;

import java.util.ArrayList;
import java.util.List;

public class AudioSettingEffectView extends FrameLayout {
    public AudioSettingEffectView(@NonNull Context context) {
        this(context, null);
    }

    Context context;
    TabLayout tabLayout;
    ViewPager viewPager;
    ItemClickCallback listener;
    List<BaseView> views = new ArrayList<>();

    public void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.subview_effect_setting, this);
        tabLayout = findViewById(R.id.effectTabLayout);
        viewPager = findViewById(R.id.effectViewPager);

        TextView confirmText = findViewById(R.id.confirmText);
        confirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // There is no listener before setUp, so an early click does nothing.
                if (listener != null) {
                    listener.onItemClick(100, null);
                }
            }
        });
    }


    public void setUp(ItemClickCallback listener) {
        this.listener = listener;

        // This is the only page, and its changes reach the caller through the listener passed to
        // setUp.
        BaseView emojiFragment = new SettingEmojiFragment(context);
        emojiFragment.setSettingChangedListener(listener);
        emojiFragment.setTitle("音符跳动");
        views.add(emojiFragment);

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(views);
        viewPager.setAdapter(adapter);
        // With one page the limit is 1, which keeps that page retained.
        viewPager.setOffscreenPageLimit(views.size());
        tabLayout.setupWithViewPager(viewPager);

        // Labels the tab that setupWithViewPager created, using the page's own title.
        for (int i = 0; i < views.size(); i++) {
            tabLayout.getTabAt(i).setText(views.get(i).getTitle());
        }

    }

    public AudioSettingEffectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public AudioSettingEffectView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }
}
