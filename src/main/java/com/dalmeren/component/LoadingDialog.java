/*
 * Shows a looping animated icon with a message. The animation is loaded in the theme constructor
 * with a linear interpolator, so it turns at an even speed. onCreate sets the icon, and show
 * starts the animation and writes the stored message, with null shown as empty text.
 */
package com.dalmeren.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmeren.ui.R;

public class LoadingDialog extends Dialog {

	private ImageView animImage;
	private TextView messageText;
	/**
	 * Created with no looper argument, so it posts to the thread that built the dialog.
	 */
	private Handler handler = new Handler();
	private Animation animation;
	private String message;
	private int iconResId;
	
	public LoadingDialog(Context context) {
		this(context, "");
	}
	
	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		
		animation = AnimationUtils.loadAnimation(context, R.anim.loading);
		animation.setInterpolator(new LinearInterpolator());
	}
	
	public LoadingDialog(Context context, String msg) {
		this(context, R.style.dialog);
		message = msg;
		iconResId = R.drawable.common_loading;
    }
	
	public void setIconResId(int iconResId) {
	    this.iconResId = iconResId;
	}
	
	public void setMessage(final String msg) {
	    this.message = msg;
		// The text update is posted rather than set directly, so setMessage may be called from
		// another thread. The field is also stored so that a later show writes it again.
		handler.post(new Runnable() {
			@Override
			public void run() {
				messageText.setText(msg != null ? msg : "");
			}
        });
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.dialog_loading);
	    animImage = (ImageView) findViewById(R.id.animImage); // 动画图片
	    animImage.setImageResource(iconResId);
	    messageText = (TextView) findViewById(R.id.messageText);
	    TextView progressText = (TextView) findViewById(R.id.progressText);
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	}
		
	@Override
	public void show() {
	    super.show();
	    messageText.setText(message != null ? message : "");
	    animImage.startAnimation(animation);
	}
}
