/*
 * Builds the tabbed effect settings panel from the text word, karaoke, effect, emoji and caption
 * alignment pages. It also adds a SettingLangueFragment page gated by shuangyuEnabled and a
 * SettingStyleFragment page gated by yangshiEnabled, and wires every page to one
 * ItemClickCallback. The two flags, the caption align index and the word margin are plain fields
 * read only inside setupFragments, so their setters take effect only when called before it. The
 * emoji page is kept in a field so that setEmojiIconSize can reach it after setup. A confirm text
 * sends code 100 with a null item.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingEffectView extends FrameLayout {
    public SettingEffectView(@NonNull Context context) {
        this(context, null);
    }

    List<BaseView> fragments = new ArrayList<>();
    Context context;
    TabLayout tabLayout;
    ItemClickCallback listener;
    ViewPager viewPager;
    /**
     * Assigned in setupFragments and null before that.
     */
    SettingEmojiFragment emojiFragment;
    /**
     * Read only in setupFragments. Both flags default to true, so seven pages are built unless one
     * is turned off first, and five if both are off.
     */
    private boolean shuangyuEnabled = true;
    private boolean yangshiEnabled = true;
    private float wordMargin;
    /**
     * Default 1. Passed to the alignment page during setup.
     */
    public int captionAlignIndex = 1;

    public void initView(final Context context) {
        this.context = context;
        View.inflate(context, R.layout.subview_effect_setting, this);
        tabLayout = findViewById(R.id.effectTabLayout);
        viewPager = findViewById(R.id.effectViewPager);
        TextView confirmText = findViewById(R.id.confirmText);
        confirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(100, null);
                }
            }
        });
    }

    public void setCaptionAlignIndex(int captionAlignIndex) {
        // Only stores the value, so an alignment page that is already built is not updated.
        this.captionAlignIndex = captionAlignIndex;
    }

    public void setEmojiIconSize(int iconSize) {
        // Forwards to the emoji page, which moves its seek bar 200 ms later. setupFragments must
        // have run first, or emojiFragment is null.
        emojiFragment.setIconSize(iconSize);
    }


    public void setShuangyuEnabled(boolean shuangyuEnabled) {
        this.shuangyuEnabled = shuangyuEnabled;
    }

    public void setWordMargin(float wordMargin) {
        // Stored for the alignment page built in setupFragments. A page that already exists keeps
        // its old margin.
        this.wordMargin = wordMargin;
    }

    public void setYangshiEnabled(boolean yangshiEnabled) {
        this.yangshiEnabled = yangshiEnabled;
    }

    public SettingEffectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingEffectView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setupFragments(ItemClickCallback listener, Map<String, String> data, boolean proMode) {
        // A null map becomes empty, so every page gets null data.
        if (data == null)
            data = new HashMap<>();

        this.listener = listener;
        SettingTextWordStyleFragment textWordFragment = new SettingTextWordStyleFragment(context, data.get("text_word"));
        textWordFragment.setSettingChangedListener(listener);
        textWordFragment.setTitle("花样字幕");
        fragments.add(textWordFragment);

        // The karaoke page is the only one that also receives proMode.
        SettingKaraokeFragment karaokeFragment = new SettingKaraokeFragment(context, data.get("karaoke"), proMode);
        karaokeFragment.setSettingChangedListener(listener);
        karaokeFragment.setTitle("卡拉OK");
        fragments.add(karaokeFragment);

        // Skipping this page shifts every later tab one place left, so a page's tab position
        // depends on the flags.
        if (shuangyuEnabled) {
            SettingLangueFragment langueFragment = new SettingLangueFragment(context, data.get("lang"));
            langueFragment.setSettingChangedListener(listener);
            langueFragment.setTitle("字幕双语");
            fragments.add(langueFragment);
        }
        SettingEffectFragment effectFragment = new SettingEffectFragment(context, data.get("effect"));
        effectFragment.setSettingChangedListener(listener);
        effectFragment.setTitle("字幕效果");
        fragments.add(effectFragment);

        emojiFragment = new SettingEmojiFragment(context, data.get("emoji"));
        emojiFragment.setSettingChangedListener(listener);

        emojiFragment.setTitle("音符跳动");
        fragments.add(emojiFragment);

        if (yangshiEnabled) {
            SettingStyleFragment yangshiFragment = new SettingStyleFragment(context, data.get("style"));
            yangshiFragment.setSettingChangedListener(listener);
            yangshiFragment.setTitle("样式");
            fragments.add(yangshiFragment);
        }
        SettingCaptionAlignFragment caFragment = new SettingCaptionAlignFragment(context, data.get("caption_align"));
        caFragment.setSettingChangedListener(listener);
        // The index and margin are pushed after construction. setWordMargin moves that page's seek
        // bar only after its 200 ms delay.
        caFragment.setCaptionAlignIndex(captionAlignIndex);
        caFragment.setWordMargin(wordMargin);
        caFragment.setTitle("对齐");
        fragments.add(caFragment);


        SettingViewPagerAdapter pagerAdapter = new SettingViewPagerAdapter();
        pagerAdapter.setViews(fragments);
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count, so every page is retained offscreen.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);

        // Titles are applied in fragments order, which matches the tabs created by
        // setupWithViewPager.
        for (int i = 0; i < fragments.size(); i++) {
            tabLayout.getTabAt(i).setText(fragments.get(i).getTitle());
        }
    }
}
