/*
 * Shows a full-screen guide popup sized to the screen's width and height. A tap anywhere on its
 * root saves the record-guide flag as 1 in LocalData and closes the popup. Saving and dismissing
 * happen in the same click handler, so closing the guide this way always records that it was seen.
 */
package com.dalmeren.text.view;

import android.app.Activity;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalmeren.data.LocalData;
import com.dalmeren.ui.R;
import com.dalmeren.util.ScreenUtils;

public class RecordGuideDialog extends BasePopup {

    public RecordGuideDialog(Activity activity) {
        super(activity);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.activity_text_record_guide, null, false);
        setContentView(contentView);
        setWidth(ScreenUtils.getScreenWidth(activity));
        setHeight(ScreenUtils.getScreenHeight(activity));

        // The root is the only view given a click listener; taps on the root dismiss the guide.
        ConstraintLayout root = (ConstraintLayout) contentView.findViewById(R.id.pop_root);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(params);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The saved value 1 marks the guide as shown.
                LocalData.get().saveRecordGuide(1);
                dismiss();
            }
        });
    }
}
