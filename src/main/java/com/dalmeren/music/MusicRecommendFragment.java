/*
 * Hosts a tab strip of remote music lists, with one MusicListFragment for each entry in titles,
 * plus a search field that opens MusicSearchActivity. Every child receives this fragment's
 * arguments, so the editable flag reaches each list.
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

public class MusicRecommendFragment extends BaseFragment {
    private ViewPager viewPager;
    private XTabLayout tabLayout;
    private String[] titles = new String[]{"热门榜", "飙升榜", "抖音热门", "卡点专用", "定制"};

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_music_recommend, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.viewPager1);
        tabLayout = view.findViewById(R.id.tabLayout1);
        view.findViewById(R.id.searchText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arguments may be absent here, and in that case search opens with editable set to
                // false.
                boolean editable = getArguments() != null ? getArguments().getBoolean("editable", false) : false;
                MusicSearchActivity.start(activity, editable);
            }
        });

        ArrayList<BaseFragment> fragments = new ArrayList<>();
        for (String title : titles) {
            MusicListFragment fragment = new MusicListFragment();
            // setTitle labels the page, and MusicListFragment sends getTitle() as its search
            // keyword, so each tab queries by its own label.
            fragment.setArguments(getArguments());
            fragment.setTitle(title);
            fragments.add(fragment);
        }
        // The child fragment manager is used because the pages live inside this fragment.
        FragmentAdapter adapter = new FragmentAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        //tabLayout设置上viewPager
        tabLayout.setupWithViewPager(viewPager);
    }
}
