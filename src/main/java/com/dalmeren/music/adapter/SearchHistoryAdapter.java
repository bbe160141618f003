/*
 * Suggests past search strings that begin with the typed text. The adapter shows results, not
 * history: results start empty and getCount is 0 until a filter pass runs. performFiltering keeps
 * the history entries that start with the constraint, and publishResults swaps that list in and
 * redraws.
 */
package com.dalmeren.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dalmeren.ui.R;

import java.util.ArrayList;

public class SearchHistoryAdapter extends BaseAdapter implements Filterable {

	private String[] history;
	private LayoutInflater inflater;
	/**
	 * Current matches; replaced as a whole on each filter pass.
	 */
	private ArrayList<String> results = new ArrayList<>();

	public SearchHistoryAdapter(Context context, String[] strings) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		history = strings;
	}

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public String getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				ArrayList<String> filterList = new ArrayList<>();
				// Matching is a case-sensitive prefix test; a null constraint yields an empty
				// list.
				if (constraint != null) {
					for (String str : history) {
						if (str.startsWith(constraint.toString())) {
							filterList.add(str);
						}
					}
				}
				results.values = filterList;
				results.count = filterList.size();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Filter calls this on the UI thread after performFiltering has run on a worker
				// thread, so the list is replaced where getView reads it.
				SearchHistoryAdapter.this.results = (ArrayList<String>) results.values;
				notifyDataSetChanged();
			}
		};
		return filter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SearchHistoryViewHolder viewHolder;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.layout_music_search_history, null);

			viewHolder = new SearchHistoryViewHolder(convertView);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SearchHistoryViewHolder) convertView.getTag();
		}

		viewHolder.nameView.setText(getItem(position));

		return convertView;
	}


	static class SearchHistoryViewHolder {
		TextView nameView;

		SearchHistoryViewHolder(View view) {

			nameView = (TextView) view.findViewById(R.id.name);
		}
	}

}
