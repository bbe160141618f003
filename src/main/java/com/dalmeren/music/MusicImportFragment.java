/*
 * Hosts three music pages in a tabbed ViewPager: link download, extraction from video and local
 * music. The page fragments are built once and reused when the view is recreated. This fragment's
 * own visibility hint is passed on to whichever page is current, which is how the download page
 * learns it is visible and checks the clipboard.
 */
package com.dalmeren.music;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidkun.xtablayout.XTabLayout;
import com.dalmeren.common.BaseFragment;
import com.dalmeren.common.adapter.FragmentAdapter;
import com.dalmeren.ui.R;

import java.util.ArrayList;

/**
 * 导入音乐Fragment
 */
public class MusicImportFragment extends BaseFragment {

    private XTabLayout tabLayout;
    private ViewPager viewPager;
    private ArrayList<BaseFragment> fragments = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_music_import, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.viewPager2);
        tabLayout = view.findViewById(R.id.tabLayout2);
        // The pages are made once; a recreated view gets the same ones back, as the child fragment
        // manager still holds them under the pager's tags.
        if (fragments.isEmpty()) {
            BaseFragment fragment = new MusicDownloadFragment();
            fragment.setTitle("链接下载");
            fragments.add(fragment);
            fragment = new MusicExtractFragment();
            fragment.setTitle("提取音乐");
            fragments.add(fragment);
            fragment = new MusicLocalFragment();
            fragment.setTitle("本地音乐");
            fragments.add(fragment);
        }

        // Using the child fragment manager ties the pages to this fragment's lifecycle rather than
        // the activity's.
        FragmentAdapter fragmentAdapter = new FragmentAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(fragmentAdapter);
        // Links tabs and pages so selecting either moves the other.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only an attached fragment forwards the hint; with page 0 current, becoming visible hands
        // true to MusicDownloadFragment, which then reads the clipboard if it has not yet done so.
        if (isAdded()) {
            int currentItem = viewPager.getCurrentItem();
            fragments.get(currentItem).setUserVisibleHint(isVisibleToUser);
        }
    }
}
