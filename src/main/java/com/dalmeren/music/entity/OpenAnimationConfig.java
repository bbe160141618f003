/*
 * Stores an opening animation's style code and duration, which default to style 0 and 2.0. copy
 * builds a new instance and sets both values through the setters, so changes to the copy leave the
 * source unchanged.
 */
package com.dalmeren.music.entity;

import com.dalmeren.common.BaseObject;

public class OpenAnimationConfig extends BaseObject {

	private int openAnimationStyle = 0;
	private float openAnimationDuration = 2.0f;

	public OpenAnimationConfig copy() {
		OpenAnimationConfig openAnimationConfig = new OpenAnimationConfig();
		openAnimationConfig.setOpenAnimationStyle(openAnimationStyle);
		openAnimationConfig.setOpenAnimationDuration(openAnimationDuration);
		return openAnimationConfig;
	}

	public float getOpenAnimationDuration() {
		return openAnimationDuration;
	}

	public int getOpenAnimationStyle() {
		return openAnimationStyle;
	}

	public void setOpenAnimationDuration(float openAnimationDuration) {
		this.openAnimationDuration = openAnimationDuration;
	}

	public void setOpenAnimationStyle(int openAnimationStyle) {
		this.openAnimationStyle = openAnimationStyle;
	}

}
