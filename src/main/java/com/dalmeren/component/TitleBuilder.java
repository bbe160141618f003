/*
 * Fills in a shared title bar, found by the id titlebar in an Activity's layout. The bar has two
 * left text slots, a centre title and two right slots, and each can carry text, a left-side icon,
 * a colour, a size and a click listener. Every setter returns this so calls chain. Almost all
 * setters check their view for null first, so on a screen without the bar or without that slot
 * they do nothing. setRedTheme and setRightOnClickListener skip that check and need rightText to
 * exist.
 */
package com.dalmeren.component;

import android.app.Activity;
import android.support.annotation.Keep;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmeren.ui.R;
import com.dalmeren.util.DisplayUtils;

@Keep
public class TitleBuilder {
    Activity activity;
    View titlebar;
    TextView leftText, leftText1, titleText, rightText, rightText2;

    /**
     * The view's context is cast directly, so it must be an Activity; a context wrapper fails the
     * cast.
     */
    public TitleBuilder(View view) {
        this((Activity) view.getContext());
    }

    public TitleBuilder(Activity activity) {
        this.activity = activity;
        // When the bar is missing, every slot stays null, which is what turns the null-checking
        // setters into no-ops.
        titlebar = activity.findViewById(R.id.titlebar);
        if (titlebar != null) {
            leftText = (TextView) titlebar.findViewById(R.id.leftText);
            leftText1 = (TextView) titlebar.findViewById(R.id.leftText1);
            titleText = (TextView) titlebar.findViewById(R.id.titleText);
            rightText = (TextView) titlebar.findViewById(R.id.rightText);
            rightText2 = (TextView) titlebar.findViewById(R.id.rightText2);
        }
    }

    public TextView getRightText() {
        return rightText;
    }

    public TextView getRightText2() {
        return rightText2;
    }

    /**
     * Takes a colour resource id and resolves it through ContextCompat. The text colour setters
     * differ: they take an already resolved colour value.
     */
    public TitleBuilder setBackgroundColor(int color) {
        if (titlebar != null) {
            titlebar.setBackgroundColor(ContextCompat.getColor(activity, color));
        }
        return this;
    }

    public TitleBuilder setBackgroundResource(int resId) {
        if (titlebar != null) {
            titlebar.setBackgroundResource(resId);
        }
        return this;
    }

    public TitleBuilder setLeftImage(int leftImageResId, View.OnClickListener listener) {
        if (leftText != null) {
            // A resource id of 0 means no drawable for that side, so only the left-side icon is
            // set and any top, right or bottom drawable is cleared.
            leftText.setCompoundDrawablesWithIntrinsicBounds(leftImageResId, 0, 0, 0);
            leftText.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * With no listener given, tapping the left slot finishes the Activity. A null text becomes an
     * empty string.
     */
    public TitleBuilder setLeftImage(int leftImageResId, CharSequence text) {
        if (leftText != null) {
            leftText.setText(text == null ? "" : text);
            leftText.setCompoundDrawablesWithIntrinsicBounds(leftImageResId, 0, 0, 0);
            leftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
        return this;
    }

    public TitleBuilder setLeftImage(int leftImageResId, CharSequence text, View.OnClickListener listener) {
        if (leftText != null) {
            leftText.setText(text == null ? "" : text);
            leftText.setCompoundDrawablesWithIntrinsicBounds(leftImageResId, 0, 0, 0);
            leftText.setOnClickListener(listener);
        }
        return this;
    }

    public TitleBuilder setLeftText(CharSequence text) {
        if (leftText != null) {
            leftText.setText(text);
        }
        return this;
    }

    public TitleBuilder setLeftText(CharSequence text, View.OnClickListener listener) {
        if (leftText != null) {
            leftText.setText(text);
            leftText.setOnClickListener(listener);
        }
        return this;
    }

    public TitleBuilder setLeftText1(CharSequence text, View.OnClickListener listener) {
        if (leftText1 != null) {
            leftText1.setText(text);
            leftText1.setOnClickListener(listener);
        }
        return this;
    }

    public TitleBuilder setLeftText1Color(int color) {
        if (leftText1 != null) {
            leftText1.setTextColor(color);
        }
        return this;
    }

    public TitleBuilder setLeftTextColor(int color) {
        if (leftText != null) {
            leftText.setTextColor(color);
        }
        return this;
    }

    /**
     * TextView.setTextSize(float) reads the value as scaled pixels, so the int is taken as sp.
     */
    public TitleBuilder setLeftTextSize(int sp) {
        if (leftText != null) {
            leftText.setTextSize(sp);
        }
        return this;
    }

    /**
     * Turns the right slot into a white-on-red button with 14 sp text and a 15 dp right margin.
     * The cast requires the slot's parent to give it margin layout params.
     */
    public TitleBuilder setRedTheme() {
        rightText.setTextColor(ContextCompat.getColor(activity, R.color.white));
        rightText.setBackgroundResource(R.drawable.shape_corner_red3);
        rightText.setTextSize(14f);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rightText.getLayoutParams();
        layoutParams.rightMargin = DisplayUtils.dpToPx(15f);
        rightText.setLayoutParams(layoutParams);
        return this;
    }

    public TitleBuilder setRightImage(int rightImageResId, View.OnClickListener listener) {
        if (rightText != null) {
            // The icon goes in the left-side drawable slot of rightText, before its text, just as
            // in the left slots.
            rightText.setCompoundDrawablesWithIntrinsicBounds(rightImageResId, 0, 0, 0);
            rightText.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * Sets only the icon and keeps any click listener already on rightText2.
     */
    public TitleBuilder setRightImage2(int rightImageResId) {
        if (rightText2 != null) {
            rightText2.setCompoundDrawablesWithIntrinsicBounds(rightImageResId, 0, 0, 0);
        }
        return this;
    }

    public TitleBuilder setRightImage2(int rightImageResId, View.OnClickListener listener) {
        if (rightText2 != null) {
            rightText2.setCompoundDrawablesWithIntrinsicBounds(rightImageResId, 0, 0, 0);
            rightText2.setOnClickListener(listener);
        }
        return this;
    }

    public TitleBuilder setRightOnClickListener(View.OnClickListener listener) {
        rightText.setOnClickListener(listener);
        return this;
    }

    public TitleBuilder setRightText(CharSequence text) {
        if (rightText != null) {
            rightText.setText(text);
        }
        return this;
    }

    public TitleBuilder setRightText(CharSequence text, View.OnClickListener listener) {
        if (rightText != null) {
            rightText.setText(text);
            rightText.setOnClickListener(listener);
        }
        return this;
    }

    public TitleBuilder setRightText2(CharSequence text, View.OnClickListener listener) {
        if (rightText2 != null) {
            rightText2.setText(text);
            rightText2.setOnClickListener(listener);
        }
        return this;
    }

    public TitleBuilder setRightText2Color(int color) {
        if (rightText2 != null) {
            rightText2.setTextColor(color);
        }
        return this;
    }

    public TitleBuilder setRightTextColor(int color) {
        if (rightText != null) {
            rightText.setTextColor(color);
        }
        return this;
    }

    public TitleBuilder setRightTextSize(int sp) {
        if (rightText != null) {
            rightText.setTextSize(sp);
        }
        return this;
    }

    public TitleBuilder setTitle(CharSequence text) {
        if (titleText != null) {
            titleText.setText(text);
        }
        return this;
    }

    /**
     * showBack takes effect only when titleText exists. It installs the back icon with empty text
     * and a click that finishes the Activity, replacing any earlier left listener.
     */
    public TitleBuilder setTitle(CharSequence text, boolean showBack) {
        if (titleText != null) {
            titleText.setText(text);
            if (showBack && leftText != null) {
                setLeftImage(R.drawable.nav_back_ico_nor, "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                });
            }
        }
        return this;
    }

    /**
     * Takes a resolved colour value, such as one from ContextCompat.getColor, not a resource id.
     */
    public TitleBuilder setTitleColor(int color) {
        if (titleText != null) {
            titleText.setTextColor(color);
        }
        return this;
    }

    public TitleBuilder setTitleSize(int sp) {
        if (titleText != null) {
            titleText.setTextSize(sp);
        }
        return this;
    }
}
