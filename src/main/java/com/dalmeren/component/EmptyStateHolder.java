/*
 * Wraps an empty-state layout: the constructor finds the icon, message and button views once, and
 * the chained setters fill them in. The button is shown only when setButton is called.
 */
package com.dalmeren.component;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmeren.ui.R;

public class EmptyStateHolder {

	private View emptyView;
	private ImageView icon;
	private TextView message;
	private TextView button;
	
	public EmptyStateHolder(View emptyLayout) {
		emptyView = emptyLayout.findViewById(R.id.emptyView); 
		icon = (ImageView) emptyLayout.findViewById(R.id.icon);
		message = (TextView) emptyLayout.findViewById(R.id.message);
		button = (TextView) emptyLayout.findViewById(R.id.button);
	}
	
	public EmptyStateHolder setIcon(int resId) {
		icon.setImageResource(resId);
		return this;
	}
	
	public EmptyStateHolder setMessage(String value) {
		message.setText(value);
		return this;
	}
	
	public EmptyStateHolder setButton(String text, View.OnClickListener listener) {
	    button.setVisibility(View.VISIBLE);
	    button.setText(text);
	    button.setOnClickListener(listener);
	    return this;
	}
	
	/**
	 * Returns the child with the emptyView id found in the constructor, not the layout that was
	 * passed in.
	 */
	public View getEmptyView() {
		return emptyView;
	}
}
