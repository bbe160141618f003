/*
 * Shows a titled text-entry dialog and reports the result to a listener. Setters must be called
 * before the first show, because Dialog runs onCreate on that first show and initViews copies the
 * stored texts only then. show then uses the single-button row when singleText is non-empty and
 * the two-button row otherwise. Cancel reports false and dismisses, while submit and the single
 * button report true and leave dismissing to the listener.
 */
package com.dalmeren.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmeren.ui.R;

public class InputDialog extends Dialog implements View.OnClickListener {

	public interface InputDialogListener {
		void onResult(Dialog dialog, boolean sure, String text);
	}

	private InputDialogListener listener;
	
    private TextView titleView;
	private EditText contentEdit;
	private TextView submitView;
	private TextView cancelView;
	private TextView singleView;
	
	private View oneLayout;
	private View twoLayout;
	
	private String initialText;
	private String submitText;
	private String cancelText;
	private String titleText;
	private String singleText;
	private int gravity;
	
	
	public InputDialog(Context context, String initialText, InputDialogListener inLis) {
		super(context, R.style.dialog);
		this.initialText = initialText;
		this.listener = inLis;
	}
	
	public InputDialog setSingleText(String text) {
		this.singleText = text;
		return this;
	}
	
	public InputDialog setTitle(String v) {
		this.titleText = v;
		return this;
	}
	
	@Override
	public void onClick(View v) {
		// The text is trimmed before it is reported, so "  abc " arrives as "abc". All three
		// buttons report it, cancel included.
		String edText = contentEdit.getText().toString().trim();
		int id = v.getId();
		if (id == R.id.cancel) {
			if (null != listener) {
				listener.onResult(this, false, edText);
			}

			dismiss();
		} else if (id == R.id.submit) {
			if (null != listener) {
				listener.onResult(this, true, edText);
			}
		} else if (id == R.id.single) {
			if (null != listener) {
				listener.onResult(this, true, edText);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_edittext);
	    setCanceledOnTouchOutside(false);
		initViews();
	}
	
	@Override
	public void show() {
		// The row choice runs after super.show() because the rows are found only once onCreate has
		// run inside it.
		super.show();
		if (!TextUtils.isEmpty(singleText)) {
			oneLayout.setVisibility(View.VISIBLE);
			twoLayout.setVisibility(View.GONE);
		} else {
			oneLayout.setVisibility(View.GONE);
			twoLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void initViews() {
        contentEdit = (EditText) findViewById(R.id.content);
        titleView = (TextView) findViewById(R.id.title);
        submitView = (TextView) findViewById(R.id.submit);
		submitView.setOnClickListener(this);
        cancelView = (TextView) findViewById(R.id.cancel);
		cancelView.setOnClickListener(this);

        singleView = (TextView) findViewById(R.id.single);
		singleView.setOnClickListener(this);
		
		oneLayout = findViewById(R.id.onelayout);
		oneLayout.setVisibility(View.GONE);
		twoLayout = findViewById(R.id.twolayout);
		twoLayout.setVisibility(View.VISIBLE);
		
        contentEdit.setText(initialText);
        // Puts the cursor after the initial text, so initialText must be non-null because its
        // length is read here.
        contentEdit.setSelection(initialText.length());
        
        // gravity is applied only when it is positive; at zero the layout's own gravity stays.
        if (0 < gravity) {
        	contentEdit.setGravity(gravity);
        }

        if (!TextUtils.isEmpty(submitText)) {
        	submitView.setText(submitText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
        	cancelView.setText(cancelText);
        }
        if (!TextUtils.isEmpty(singleText)) {
        	singleView.setText(singleText);
        }
        if (!TextUtils.isEmpty(titleText)) {
        	titleView.setText(titleText);
        }
    }
}
