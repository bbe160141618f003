/*
 * Counts down on screen from a starting number: each number grows from scale 0 to 1.6 over
 * durationMs. When an animation ends, the count drops by one and the next run starts. Once the
 * count reaches zero or below, the dialog dismisses itself and then calls the finish listener. For
 * example, count 3 and 1000 ms show 3, 2 and 1 for about three seconds. Touching outside the
 * dialog does not close it.
 */
package com.dalmeren.text.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.dalmeren.ui.R;

public class CountDownDialog extends BaseDialog {

    private int count;
    private int durationMs;

    private TextView countText;
    private CountDownListener finishListener;
    /**
     * Kept to load the digit typeface from the app assets in onCreate.
     */
    private Context context;

    public CountDownDialog(@NonNull Context context, int count, int durationMs) {
        super(context, R.style.MyDialogBgIsWhite);
        this.count = count;
        this.durationMs = durationMs;
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_text_count_down);
        countText = (TextView) findViewById(R.id.count_down_tv);
        setOutCancel(false);

        // The font is read from the assets each time the dialog is created.
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "DINMittelschrift-Alternate.otf");
        countText.setTypeface(typeFace);

        runCountDown();
    }

    public void setFinishListener(CountDownListener listener) {
        finishListener = listener;
    }

    private void runCountDown() {
        countText.setText(String.valueOf(count));

        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0f, 1.6f);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0f, 1.6f);

        ObjectAnimator countDown = ObjectAnimator.ofPropertyValuesHolder(countText, scaleXHolder, scaleYHolder);
        countDown.setDuration(durationMs);
        countDown.start();

        countDown.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // A starting count of 0 or less still shows one number before finishing, because
                // the check runs only after the first animation.
                count--;
                if (count <= 0) {
                    dismiss();
                    // The listener is optional and runs after dismiss.
                    if (finishListener != null) {
                        finishListener.onFinish();
                    }
                } else {
                    runCountDown();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    public interface CountDownListener {
        void onFinish();
    }
}
