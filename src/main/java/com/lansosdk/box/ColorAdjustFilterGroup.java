/*
 * Chains six filter renderers in a fixed order: brightness, contrast, saturation, white balance,
 * hue, exposure. applyFilters feeds each output texture into the next renderer and returns the
 * last one. Each setter maps an input in 0..2 to its filter's level. Exactly 1 sets disableFilter,
 * and values outside 0..2 change nothing. Below 1, brightness, white balance and exposure move
 * from the minimum level toward the default, while contrast, saturation and hue scale
 * signedDifference by the value. Above 1, levels move from the default toward the maximum, except
 * brightness, which uses value - 1.
 */
package com.lansosdk.box;

import com.lansosdk.LanSongFilter.LanSongBrightnessFilter;
import com.lansosdk.LanSongFilter.LanSongContrastFilter;
import com.lansosdk.LanSongFilter.LanSongExposureFilter;
import com.lansosdk.LanSongFilter.LanSongHueFilter;
import com.lansosdk.LanSongFilter.LanSongSaturationFilter;
import com.lansosdk.LanSongFilter.LanSongWhiteBalanceFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ColorAdjustFilterGroup { 
	/**
	 * The order of the adds is the order the filters are applied in.
	 */
	private List filters = new ArrayList();
	
	private LanSongBrightnessFilter brightnessFilter;
	private LanSongContrastFilter contrastFilter;
	private LanSongSaturationFilter saturationFilter;
	private LanSongWhiteBalanceFilter whiteBalanceFilter;
	private LanSongHueFilter hueFilter;
	private LanSongExposureFilter exposureFilter; 

	public ColorAdjustFilterGroup(int inWidth, int inHeight) {
		
		brightnessFilter = new LanSongBrightnessFilter();
		contrastFilter = new LanSongContrastFilter();
		saturationFilter = new LanSongSaturationFilter();
		 
		whiteBalanceFilter = new LanSongWhiteBalanceFilter();
		hueFilter = new LanSongHueFilter();
		exposureFilter = new LanSongExposureFilter();
		 
		
		filters.add(new FilterRenderer2(inWidth, inHeight, brightnessFilter));
		filters.add(new FilterRenderer2(inWidth, inHeight, contrastFilter));
		filters.add(new FilterRenderer2(inWidth, inHeight, saturationFilter));
		filters.add(new FilterRenderer2(inWidth, inHeight, whiteBalanceFilter));
		filters.add(new FilterRenderer2(inWidth, inHeight, hueFilter));
		filters.add(new FilterRenderer2(inWidth, inHeight, exposureFilter));
		
		 
	}
	
	/**
	 * Returns end - start when end is negative, otherwise start - end. For example, (1, 0) gives 1
	 * and (0, -180) gives -180.
	 */
	private static float signedDifference(float startValue, float endValue) {
		return (endValue < 0f) ? (endValue - startValue) : (startValue - endValue);
	} 
	
	
	protected final int applyFilters(int textureId) {
		int output = textureId;

		for (Iterator iter = filters.iterator(); iter.hasNext();) {
			FilterRenderer2 filter = (FilterRenderer2) iter.next();
			output = filter.drawFrame(output);
		}
		return output;
	}
	protected final void setBrightness(float brightness) {
		// An exact float compare, so 0.999 goes to the lower branch.
		if (brightness == 1.0f) {
			brightnessFilter.disableFilter = true;
		} else if (brightness < 1.0f && brightness >= 0.0f) {
			// The below-1 branch interpolates from min to default, so 0 gives min and values near
			// 1 approach the default.
			brightnessFilter.setLevel(brightnessFilter.minLevel
					+ (brightnessFilter.defaultLevel - brightnessFilter.minLevel) * brightness);
			brightnessFilter.disableFilter = false;
		} else if (brightness > 1.0f && brightness <= 2.0f) {
			// Independent of the filter's default and max levels: 1.5 gives a level of 0.5.
			brightnessFilter.setLevel(brightness - 1.0f);
			brightnessFilter.disableFilter = false;
		}
	}
	
	protected final void setContrast(float contrast) {
		if (contrast == 1.0f) {
			contrastFilter.disableFilter = true;
		} else if (contrast < 1.0f && contrast >= 0.0f) {
			// For example, if the default were 1 and the min 0, a contrast of 0.5 would give a
			// level of 0.5.
			contrastFilter.setLevel(signedDifference(contrastFilter.defaultLevel, contrastFilter.minLevel)
					* contrast);
			contrastFilter.disableFilter = false;
		} else if (contrast > 1.0f && contrast <= 2.0f) {
			// For example, if the default were 1 and the max 4, a contrast of 1.5 would give 1 + 3
			// * 0.5 = 2.5.
			contrastFilter.setLevel(contrastFilter.defaultLevel
					+ (contrastFilter.maxLevel - contrastFilter.defaultLevel) * (contrast - 1.0f));
			contrastFilter.disableFilter = false;
		}
	}
 
	protected final void setSaturation(float saturation) {
		if (saturation == 1.0f) {
			saturationFilter.disableFilter = true;
		} else if (saturation < 1.0f && saturation >= 0.0f) {
			saturationFilter.setLevel(signedDifference(saturationFilter.defaultLevel,
					saturationFilter.minLevel)
					* saturation);
			saturationFilter.disableFilter = false;
		} else if (saturation > 1.0f && saturation <= 2.0f) {
			saturationFilter.setLevel(saturationFilter.defaultLevel
					+ (saturationFilter.maxLevel - saturationFilter.defaultLevel)
					* (saturation - 1.0f));
			saturationFilter.disableFilter = false;
		}
	} 
	protected final void setWhiteBalance(float whiteBalance) {
		if (whiteBalance == 1.0f) {
			whiteBalanceFilter.disableFilter = true;
		} else if (whiteBalance < 1.0f && whiteBalance >= 0.0f) {
			whiteBalanceFilter.setLevel(whiteBalanceFilter.minLevel
					+ (whiteBalanceFilter.defaultLevel - whiteBalanceFilter.minLevel) * whiteBalance);
			whiteBalanceFilter.disableFilter = false;
		} else if (whiteBalance > 1.0f && whiteBalance <= 2.0f) {
			whiteBalanceFilter
					.setLevel(whiteBalanceFilter.defaultLevel +
							(whiteBalanceFilter.maxLevel - whiteBalanceFilter.defaultLevel)
									* (whiteBalance - 1.0f));
			whiteBalanceFilter.disableFilter = false;
		}
	}
	
	protected final void setHue(float hue) {
		if (hue == 1.0f) {
			hueFilter.disableFilter = true;
		} else if (hue < 1.0f && hue >= 0.0f) {
			hueFilter.setLevel(signedDifference(hueFilter.defaultLevel, hueFilter.minLevel)
					* hue);
			hueFilter.disableFilter = false;
		} else if (hue > 1.0f && hue <= 2.0f) {
			hueFilter.setLevel(hueFilter.defaultLevel
					+ (hueFilter.maxLevel - hueFilter.defaultLevel)
					* (hue - 1.0f));
			hueFilter.disableFilter = false;
		}
	}
	
	protected final void setExposure(float exposure) {
		if (exposure == 1.0f) {
			exposureFilter.disableFilter = true;
		} else if (exposure < 1.0f && exposure >= 0.0f) {
			exposureFilter.setLevel(exposureFilter.minLevel
					+ (exposureFilter.defaultLevel - exposureFilter.minLevel) * exposure);
			exposureFilter.disableFilter = false;
		} else if (exposure > 1.0f && exposure <= 2.0f) {
			exposureFilter.setLevel(exposureFilter.defaultLevel
					+ (exposureFilter.maxLevel - exposureFilter.defaultLevel)
					* (exposure - 1.0f));
			exposureFilter.disableFilter = false;
		}
	}  
	
}
