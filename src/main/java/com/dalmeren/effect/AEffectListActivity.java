/*
 * Shows a two-column grid of AE templates. `start()` opens the screen and `onCreate` sets its
 * layout. `initViews` looks up the list in that layout, so it can only run after `setContentView`.
 * It then gives the list a grid manager and an adapter that loads its own data.
 */
package com.dalmeren.effect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.effect.adapter.HomeAEffectAdapter;
import com.dalmeren.ui.R;

/**
 * AE模板列表：推荐的模板两列排开，点一个去模板详情
 */
public class AEffectListActivity extends BaseActivity {

    /**
     * Launches the screen from any activity with no extras, so this list needs nothing passed in.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AEffectListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aeffect_list);
    }

    @Override
    protected void initViews() {
        setTitleBar("AE模板", true);
        RecyclerView list = findViewById(R.id.aeffectList);
        // The span count of 2 lays the template cards out two per row.
        list.setLayoutManager(new GridLayoutManager(this, 2));
        HomeAEffectAdapter adapter = new HomeAEffectAdapter(this);
        list.setAdapter(adapter);
        // Loading is asked for only after the adapter is attached, so whatever it loads reaches a
        // list that is already bound.
        adapter.loadData();
    }
}
