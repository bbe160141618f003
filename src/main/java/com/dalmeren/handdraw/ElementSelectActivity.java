/*
 * Lets the user pick an element image and hands its path back to the caller that started this
 * screen for a result. Categories from AppData.handDrawData become ViewPager tabs, each holding an
 * ElementListFragment filtered by its category id. A path arrives either from the local image
 * picker, through returnResult, or from an ELEMENT_SELECTED event. Both routes finish with
 * RESULT_OK and a "path" extra. The search button opens ElementSearchActivity, which closes itself
 * on the same event.
 */
package com.dalmeren.handdraw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.androidkun.xtablayout.XTabLayout;
import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.BaseFragment;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.common.adapter.FragmentAdapter;
import com.dalmeren.data.AppData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.handdraw.data.ElementCategory;
import com.dalmeren.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ElementSelectActivity extends BaseActivity {

    private ViewPager viewPager;
    private XTabLayout tabLayout;

    /**
     * Puts the path in the "path" extra, sets RESULT_OK and closes the screen, so the caller's
     * onActivityResult receives the path.
     */
    private void returnResult(String path) {
        Intent intent = new Intent();
        intent.putExtra("path", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Keep
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity,
                ElementSelectActivity.class);
        // Started for a result; requestCode comes back to the caller along with the path.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.backText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.searchText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ElementSearchActivity.start(activity);
            }
        });
        findViewById(R.id.localImageText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaSelector mediaSelector = new MediaSelector(ElementSelectActivity.this);
                // MediaSelector calls back with the chosen path; onImageSelected ignores a null or
                // empty path, so the screen stays open.
                mediaSelector.selectImage((path) -> onImageSelected(path));
            }

            private void onImageSelected(String path) {
                if (!TextUtils.isEmpty(path)) {
                    returnResult(path);
                }
            }


        });

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (XTabLayout) findViewById(R.id.tabLayout);

        // Tabs are built from category data already held in AppData; nothing is fetched here.
        setupTabs(AppData.handDrawData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_element_select);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent messageEvent) {
        if (messageEvent.getCode() == MessageEvent.ELEMENT_SELECTED) {
            // The path is read from the "path" entry of the event bundle and returned the same way
            // returnResult does it.
            String path = (String) messageEvent.getData().getSerializable("path");
            Intent intent = new Intent();
            intent.putExtra("path", path);
            setResult(RESULT_OK, intent);
            finish();
        }
    }


    private void setupTabs(List<ElementCategory> categories) {
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        // A null category list becomes an empty one, so the pager gets an adapter with no pages
        // instead of failing.
        if (categories == null) {
            categories = new ArrayList<>();
        }
        for (int i = 0; i < categories.size(); i++) {
            ElementCategory category = categories.get(i);
            ElementListFragment fragment = new ElementListFragment();
            fragment.setTitle(category.getName());
            // The category id is set before the fragment goes to the adapter, because the
            // fragment's page requests filter by it.
            fragment.setCategoryId(category.getId());
            fragments.add(fragment);
        }

        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // Linked after setAdapter so the tab layout has the pager's pages to mirror.
        tabLayout.setupWithViewPager(viewPager);
    }

}
