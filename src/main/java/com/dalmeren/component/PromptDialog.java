/*
 * Shows a confirmation prompt with a title, a message and either one button or a pair of buttons,
 * sized to 72% of the screen width. Callers set texts, gravity and a dismiss listener through
 * chained setters and then call show(). The first show runs onCreate, which inflates the layout
 * and copies the stored values into the views. show() then picks the one-button or two-button row,
 * depending on whether a single-button label was set. Button taps report to OnCloseListener: true
 * for confirm, false for cancel.
 */
package com.dalmeren.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalmeren.ui.R;

@Keep
public class PromptDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private String content;
    private TextView contentTxt;
    private TextView submitTxt;
    private TextView singleText;
    private TextView cancelTxt;
    private TextView titleTxt;
    private View onelayout;
    private View twolayout;
    private String positiveName;
    private String negativeName;
    private String signleName;
    private OnCloseListener listener;
    private OnDismissListener onDismissListener;
    private int gravity;
    private String title;

    @Keep
    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }

    public PromptDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    protected PromptDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    public PromptDialog(Context context, String content, OnCloseListener listener) {
        super(context, R.style.dialog);
        this.mContext = context;
        this.content = content;
        this.listener = listener;
    }

    public PromptDialog(Context context, String content) {
        super(context, R.style.dialog);
        this.mContext = context;
        this.content = content;
    }

    /**
     * Called once from onCreate, so values given to the chained setters after the first show()
     * never reach the views. Empty or null labels keep the layout's default texts.
     */
    private void initView() {
        contentTxt = (TextView) findViewById(R.id.content);
        this.titleTxt = (TextView) this.findViewById(R.id.title);
        submitTxt = (TextView) findViewById(R.id.submit);
        submitTxt.setOnClickListener(this);
        cancelTxt = (TextView) findViewById(R.id.cancel);
        cancelTxt.setOnClickListener(this);
        singleText = (TextView) findViewById(R.id.single);
        singleText.setOnClickListener(this);

        onelayout = findViewById(R.id.onelayout);
        onelayout.setVisibility(View.GONE);
        twolayout = findViewById(R.id.twolayout);
        twolayout.setVisibility(View.VISIBLE);
        contentTxt.setText(this.content);
        // Zero means no gravity was set, so the layout's own content gravity is kept.
        if (this.gravity > 0) {
            this.contentTxt.setGravity(this.gravity);
        }
        if (!TextUtils.isEmpty(this.positiveName)) {
            this.submitTxt.setText(this.positiveName);
        }
        if (!TextUtils.isEmpty(this.negativeName)) {
            this.cancelTxt.setText(this.negativeName);
        }
        if (!TextUtils.isEmpty(this.signleName)) {
            this.singleText.setText(signleName);
        }
        if (!TextUtils.isEmpty(this.title)) {
            this.titleTxt.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        // Only cancel dismisses here, and it does so even without a listener. Submit and single
        // leave closing to the listener, so with no listener those taps do nothing.
        if (v.getId() == R.id.cancel) {
            if (listener != null) {
                listener.onClick(this, false);
            }
            dismiss();
        } else if (v.getId() == R.id.submit) {
            if (listener != null) {
                listener.onClick(this, true);
            }
        } else if (v.getId() == R.id.single) {
            if (listener != null) {
                listener.onClick(this, true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_prompt);
        setCanceledOnTouchOutside(false);
        initView();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The int cast truncates: a 1080-px-wide screen gives 1080 × 0.72 = 777.6, so 777 px.
        lp.width = (int) (this.mContext.getResources().getDisplayMetrics().widthPixels * 0.72);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(lp);
    }

    public PromptDialog setDismissListener(DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    public PromptDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public PromptDialog setNegativeButton(String name) {
        this.negativeName = name;
        return this;
    }

    public PromptDialog setPositiveButton(String name) {
        this.positiveName = name;
        return this;
    }

    public PromptDialog setSingleButton(String name) {
        this.signleName = name;
        return this;
    }

    /**
     * A String argument resolves to this overload rather than Dialog.setTitle(CharSequence), so
     * the text goes to the layout's title view, not to the window title.
     */
    public PromptDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public void show() {
        // The row switch comes after super.show() because the row views exist only once onCreate
        // has run on the first show. A non-empty single-button name shows only the single button.
        super.show();
        if (!TextUtils.isEmpty(signleName)) {
            onelayout.setVisibility(View.VISIBLE);
            twolayout.setVisibility(View.GONE);
        } else {
            onelayout.setVisibility(View.GONE);
            twolayout.setVisibility(View.VISIBLE);
        }
        // The dismiss listener is attached here rather than in the setter, so it is applied again
        // each time show() runs.
        if (onDismissListener != null) {
            this.setOnDismissListener(onDismissListener);
        }
    }
}
