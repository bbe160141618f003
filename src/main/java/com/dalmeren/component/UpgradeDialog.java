/*
 * Shows an upgrade prompt with a message and either a single button or an OK/cancel pair. The
 * chained setters store labels, message gravity and cancelability. The first show() runs onCreate,
 * which inflates the layout and copies the stored values into the views once. show() then chooses
 * the button row from whether a single-button label is set. Taps go to OnCloseListener: true for
 * OK and single, false for cancel.
 */
package com.dalmeren.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalmeren.ui.R;

@Keep
public class UpgradeDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private String content;
    private TextView contentText;
    private TextView okText;
    private TextView singleText;
    private TextView cancelText;
    private View onelayout;
    private View twolayout;
    private String positiveName;
    private String negativeName;
    private String signleName;
    private int gravity;
    private OnCloseListener listener;

    public UpgradeDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    protected UpgradeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    public UpgradeDialog(Context context, String content, OnCloseListener listener) {
        super(context, R.style.dialog);
        this.mContext = context;
        this.content = content;
        this.listener = listener;
    }

    public UpgradeDialog(Context context, String content) {
        super(context, R.style.dialog);
        this.mContext = context;
        this.content = content;
    }

    /**
     * Runs once from onCreate, so labels or gravity set after the first show() are not applied.
     * Empty or null labels keep the layout's default texts.
     */
    private void initView() {
        contentText = (TextView) findViewById(R.id.contentText);
        okText = (TextView) findViewById(R.id.okText);
        okText.setOnClickListener(this);
        cancelText = (TextView) findViewById(R.id.cancelText);
        cancelText.setOnClickListener(this);
        singleText = (TextView) findViewById(R.id.singleText);
        singleText.setOnClickListener(this);

        onelayout = findViewById(R.id.onelayout);
        onelayout.setVisibility(View.GONE);
        twolayout = findViewById(R.id.twolayout);
        twolayout.setVisibility(View.VISIBLE);
        contentText.setText(this.content);
        // A gravity of 0 counts as unset and leaves the layout's own gravity.
        if (this.gravity > 0) {
            this.contentText.setGravity(this.gravity);
        }
        if (!TextUtils.isEmpty(this.positiveName)) {
            this.okText.setText(this.positiveName);
        }
        if (!TextUtils.isEmpty(this.negativeName)) {
            this.cancelText.setText(this.negativeName);
        }
        if (!TextUtils.isEmpty(this.signleName)) {
            this.singleText.setText(signleName);
        }
    }

    @Keep
    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }

    @Override
    public void onClick(View v) {
        // Only cancel dismisses, with or without a listener. OK and single leave closing to the
        // listener, so the dialog stays on screen until the listener dismisses it.
        if (v.getId() == R.id.cancelText) {
            if (listener != null) {
                listener.onClick(this, false);
            }
            dismiss();
        } else if (v.getId() == R.id.okText) {
            if (listener != null) {
                listener.onClick(this, true);
            }
        } else if (v.getId() == R.id.singleText) {
            if (listener != null) {
                listener.onClick(this, true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upgrade);
        // Outside taps never close it; back-key cancelling is controlled separately through
        // setCancel.
        setCanceledOnTouchOutside(false);

        initView();
    }

    /**
     * Passing false stops the back key from cancelling, so the dialog stays until dismiss() is
     * called, for example from the cancel button or the listener.
     */
    public UpgradeDialog setCancel(boolean cancel) {
        setCancelable(cancel);
        return this;
    }

    public UpgradeDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public UpgradeDialog setNegativeButton(String name) {
        this.negativeName = name;
        return this;
    }

    public UpgradeDialog setPositiveButton(String name) {
        this.positiveName = name;
        return this;
    }

    public UpgradeDialog setSingleButton(String name) {
        this.signleName = name;
        return this;
    }

    @Override
    public void show() {
        // Because of this cast, mContext must be an Activity. While that Activity is finishing,
        // the dialog is not shown at all and no view state changes.
        if (((Activity) mContext).isFinishing()) {
            return;
        }
        super.show();
        // This runs after super.show() because the row views exist only once onCreate has run.
        if (!TextUtils.isEmpty(signleName)) {
            onelayout.setVisibility(View.VISIBLE);
            twolayout.setVisibility(View.GONE);
        } else {
            onelayout.setVisibility(View.GONE);
            twolayout.setVisibility(View.VISIBLE);
        }
    }
}
