/*
 * Bottom sheet that lets the user pick one of three resolution options and passes the chosen value
 * to an Action1 callback when save is tapped. The three option views act as a radio group:
 * selectedView tracks the highlighted one and selectedResolution holds its value, starting at the
 * 720 option.
 */
package com.dalmeren.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalmeren.ui.R;

import rx.functions.Action1;

public class ResolutionDialog extends BottomDialog {
    /**
     * These fields have no initializers, and that matters: init() fills them during the superclass
     * constructor, and an initializer here would run afterwards and overwrite them.
     */
    private View rootView;

    private TextView option720Text, option1080Text, option576Text;
    private View selectedView;
    private int selectedResolution;

    public ResolutionDialog(@NonNull Context context, Action1<Integer> action) {
        super(context, R.style.dialog);
        // Assigned only after super() has already run init(). This works because callback is read
        // only when save is tapped, which happens after construction.
        this.callback = action;
    }

    private Action1<Integer> callback;

    @Override
    protected void init() {
        super.init();

        rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_compose, null);
        setContentView(rootView);
        bindViews();
    }

    private void bindViews() {
        option576Text = (TextView) rootView.findViewById(R.id.button_576);
        option720Text = (TextView) rootView.findViewById(R.id.button_720);
        option1080Text = (TextView) rootView.findViewById(R.id.button_1080);

        option576Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the previous selection first keeps exactly one option selected.
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                v.setSelected(true);
                selectedView = v;
                selectedResolution = 576;
            }
        });

        option720Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                v.setSelected(true);
                selectedView = v;
                selectedResolution = 720;
            }
        });

        option1080Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                v.setSelected(true);
                selectedView = v;
                selectedResolution = 1088;
            }
        });

        // In the default state the 720 option is highlighted, so saving without tapping an option
        // passes 720 to the callback.
        option576Text.setSelected(false);
        option720Text.setSelected(true);
        option1080Text.setSelected(false);
        selectedView = option720Text;
        selectedResolution = 720;

        rootView.findViewById(R.id.saveText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call(selectedResolution);
                dismiss();
            }
        });
    }
}
