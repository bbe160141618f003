/*
 * Binds each AV into a cover cell. Glide loads a centre-cropped thumbnail from the video path, and
 * the background turns red and rounded when the AV is marked as a clip.
 */
package com.dalmeren.dissolvekge.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.ui.R;
import com.dalmeren.util.CommUtil;

import java.util.List;

public class CoverImageAdapter extends BaseQuickAdapter<AV, BaseViewHolder> {
	public CoverImageAdapter(@Nullable List<AV> data) {
		super(R.layout.layout_cover_image, data);
	}

	/**
	 * The list the adapter shows, the same instance the caller passed in.
	 */
	public List<AV> getAvs() {
		return getData();
	}

	@Override
	protected void convert(@NonNull BaseViewHolder helper, AV item) {
		Glide.with(mContext)
				.load(item.getVideoPath())
				.apply(new RequestOptions().centerCrop())
				.into((ImageView)helper.getView(R.id.imageView));
		helper.getView(R.id.rootView).setBackgroundResource(item.isClip?R.drawable.shape_corner_red : R.drawable.view_selector);
		((TextView)helper.getView(R.id.timeTv)).setText(CommUtil.convertSecondsToTime(item.getDuration()/1000));
	}
}
