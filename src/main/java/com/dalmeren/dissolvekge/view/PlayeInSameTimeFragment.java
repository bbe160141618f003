/*
 * Shows AV covers in a horizontal list where tapping one marks it as the only selected item.
 * setData attaches a CoverImageAdapter and routes taps to selectItem. selectItem clears isClip on
 * every AV, sets it on the tapped one, redraws the list, and sends code 37 with that AV to the
 * inherited listener.
 */
package com.dalmeren.dissolvekge.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalmeren.dissolvekge.adapter.CoverImageAdapter;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.subviews.BaseView;
import com.dalmeren.ui.R;
import com.dalmeren.util.CommUtil;

import java.util.Iterator;
import java.util.List;

public class PlayeInSameTimeFragment extends BaseView {

    private RecyclerView recyclerView;

    public PlayeInSameTimeFragment(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void initView(final Context context){
        inflate(context, R.layout.fragment_play_in_same, this);

        recyclerView = (RecyclerView) findViewById(R.id.rv);

        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
    }

    public void setData(List<AV> avlist){
        if(CommUtil.isEmpty(avlist)){
            return;
        }

        BaseQuickAdapter adapter = new CoverImageAdapter(avlist);
        recyclerView.setAdapter(adapter);
        // The lambda captures avlist, so a selection changes the caller's own AV objects.
        adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> selectItem(avlist, baseQuickAdapter, view, position));
    }

    private void selectItem(List avlist, BaseQuickAdapter baseQuickAdapter, View view, int position) {
        Iterator<AV> it = avlist.iterator();
        // Clearing every flag first leaves exactly one AV marked; for example, tapping 2 after 0
        // leaves only index 2 set.
        while(it.hasNext()){
            it.next().isClip = false;
        }
        AV item = (AV)avlist.get(position);
        item.isClip = true;

        // The whole list is refreshed because both the previously marked row and the new one may
        // change.
        baseQuickAdapter.notifyDataSetChanged();

        // With no listener, the flags still change but nothing is reported.
        if(listener != null){
            listener.onItemClick(37, item);
        }
    }

}
