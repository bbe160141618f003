/*
 * Grid adapter with one FourRoundView per cell, forced to the width and height given at
 * construction and shown only when the matching item is selected.
 */
package com.dalmeren.dissolvekge.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalmeren.dissolvekge.model.SelectableItem;
import com.dalmeren.dissolvekge.view.FourRoundView;
import com.dalmeren.ui.R;

import java.util.List;

public class FourRoundGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private int itemWidth;
	private List<SelectableItem> items;
	private int itemHeight;

	public FourRoundGridAdapter(Context context, @Nullable List<SelectableItem> items, int width, int height) {
		this.itemHeight = height;
		this.itemWidth = width;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		final ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.layout_grid_item, null);
			holder = new ViewHolder();
			holder.imageView = view.findViewById(R.id.imageView);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		ViewGroup.LayoutParams lp = holder.imageView.getLayoutParams();
		lp.width = itemWidth;
		lp.height = itemHeight;
		holder.imageView.setLayoutParams(lp);
		// Visibility is set on every bind, because a recycled view may still show the previous
		// cell's state.
		holder.imageView.setVisibility(items.get(i).selected?View.VISIBLE:View.INVISIBLE);
		return view;
	}


	@Override
	public int getCount() {
		// Always reports six cells whatever the list length. getView reads items by position, so
		// the list must hold at least six entries.
		return 6;
	}

	static class ViewHolder {
		FourRoundView imageView;
	}
}
