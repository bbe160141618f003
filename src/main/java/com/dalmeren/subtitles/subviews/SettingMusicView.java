/*
 * Hosts a music settings panel: it inflates a layout holding a tab strip, a pager and a confirm
 * text, and setUp builds one SettingMusicFragment page wired to the caller's callback. The confirm
 * text reports code 100 with no item to that callback. setMusic forwards the current music, volume
 * and clip to that page, so setUp has to run first for the values to reach anything.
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

import com.dalmeren.music.entity.Music;
import com.dalmeren.subtitles.callback.ItemClickCallback;
import com.dalmeren.ui.R;
import com.dalmeren.util.CommUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingMusicView extends FrameLayout {

    Context context;
    ItemClickCallback listener;
    List<BaseView>  fragments = new ArrayList<>();
    TabLayout tabLayout;
    ViewPager viewPager;

    public SettingMusicView(@NonNull Context context) {
        this(context, null);
    }

    public SettingMusicView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingMusicView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Stores the context that setUp later builds its page from; the confirm listener reads the
     * listener field at click time, so a callback handed in later through setUp still takes
     * effect.
     */
    public void initViews(Context context) {
        this.context = context;
        inflate(context, R.layout.subview_music_setting, this);
        tabLayout = findViewById(R.id.musicTabLayout);
        viewPager = findViewById(R.id.musicViewPager);
        TextView okText = findViewById(R.id.confirmText);
        okText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            if (listener != null)
                listener.onItemClick(100, null);
            }
        });
    }

    /**
     * Each call appends another page to fragments and then rebuilds the adapter from the whole
     * list; setupWithViewPager creates the tabs from the adapter, so the titles can only be set
     * afterwards, by position.
     */
    public void setUp(final ItemClickCallback listener) {
        this.listener = listener;
        SettingMusicFragment backgroundFragment = new SettingMusicFragment(context);
        backgroundFragment.setSettingChangedListener(listener);
        backgroundFragment.setTitle("音乐");
        fragments.add(backgroundFragment);

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter( );
        adapter.setViews(fragments );
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0 ; i < fragments.size(); i++) {
            TabLayout.Tab t = tabLayout.getTabAt(i);
            t.setText(fragments.get(i).getTitle());
        }

    }

    /**
     * Does nothing before setUp, while fragments is empty; otherwise the first page is cast to
     * SettingMusicFragment and receives the values.
     */
    public void setMusic(Music background, float volume, int clip) {
        if (!CommUtil.isEmpty(fragments))
            ((SettingMusicFragment)fragments.get(0)).showMusic(background, volume, clip);
    }
}
