/*
 * Lets the user mark areas of a looping video preview and produce an edited copy, either by
 * removing logos from up to two marked regions or by cropping the video to one chosen rectangle.
 * initViews wires up the player and three overlay boxes. Once the player is prepared, it fits the
 * video into its container at the video's aspect ratio and sizes the edit layer and boxes to
 * match. On finish, onClick converts box positions from screen pixels to video pixels and hands
 * them to a video-editing library, then opens a preview of the output. The running editor is kept
 * in a field so onDestroy can cancel an unfinished job.
 */
package com.dalmeren.watermark;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.ui.R;
import com.dalmeren.util.ScreenUtils;
import com.dalmeren.view.ZVideoView;
import com.dalmeren.watermark.subviews.WatermarkGridView;
import com.lansosdk.box.OnLanSongSDKCompletedListener;
import com.lansosdk.box.OnLanSongSDKErrorListener;
import com.lansosdk.box.OnLanSongSDKProgressListener;
import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.VideoOneDo2;
import com.lansosdk.videoeditor.onVideoEditorProgressListener;

/**
 * One click handler serves the tabs, hints, back and finish buttons, told apart by view id in
 * onClick.
 */
public class RemoveWatermarkActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout videoViewContainer;
	private RelativeLayout editLayer;
	private ZVideoView videoView;

	private View addVagueTabButton;// 添加马赛克
	private View cutRemoveTabButton;// 裁切去除

	/**
	 * Boxes 1 and 2 mark the regions for logo removal and can both be shown at once; box 3 marks
	 * the crop rectangle and is shown only while the crop tab is active.
	 */
	private WatermarkGridView watermarkGridView1;
	private WatermarkGridView watermarkGridView2;
	private WatermarkGridView watermarkGridView3;// 裁切区域的view

	/**
	 * Source video size in pixels, read when the player is prepared; videoWidth is the base of the
	 * screen-to-video scale used on finish.
	 */
	private int videoWidth;
	private int videoHeight;

	/**
	 * Guidance overlays that hide themselves when tapped.
	 */
	private View hint1View;
	private View hint2View;

	private String videoPath;

	/**
	 * The extra key must match the one onCreate reads.
	 */
	@Keep
	public static void start(final Activity activity,
			final String videoPath) {
		Intent intent = new Intent(activity, RemoveWatermarkActivity.class);//上下文activity,类名
		intent.putExtra("video_path", videoPath);
		activity.startActivity(intent);
	}

	@Override
	protected void initViews() {
		findViewById(R.id.finish).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		videoViewContainer = (RelativeLayout) findViewById(R.id.video_view_container);
		videoView = (ZVideoView) findViewById(R.id.video_view);
		editLayer = (RelativeLayout) findViewById(R.id.edit_layer);

		videoView.setVideoPath(videoPath);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				videoWidth = mp.getVideoWidth();
				videoHeight = mp.getVideoHeight();

				// 视频展示区域尺寸
				int realVideoWidth = 0;
				int realVideoHeight = 0;
				int containerWidth = videoViewContainer.getWidth();
				int containerHeight = videoViewContainer.getHeight();
				// Picks the limiting side to fit the video inside the container. For a 1080x1500
				// container and a 1920x1080 video, 1920*1500/1080 = 2666 is not less than 1080, so
				// the else branch gives height 1080*1080/1920 = 607 and width 1920*607/1080 =
				// 1079.
				if (containerWidth > videoWidth * containerHeight
						/ videoHeight) {
					realVideoWidth = containerHeight * videoWidth / videoHeight;
					realVideoHeight = videoHeight * realVideoWidth / videoWidth;
				} else {
					realVideoHeight = containerWidth * videoHeight / videoWidth;
					realVideoWidth = videoWidth * realVideoHeight / videoHeight;
				}

				RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) videoView
						.getLayoutParams();
				params.width = realVideoWidth;
				params.height = realVideoHeight;
				videoView.setLayoutParams(params);

				RelativeLayout.LayoutParams editLayerParams = (android.widget.RelativeLayout.LayoutParams) editLayer
						.getLayoutParams();
				editLayerParams.width = realVideoWidth;
				editLayerParams.height = realVideoHeight;
				editLayer.setLayoutParams(editLayerParams);

				// Shows the first frame before the boxes are sized.
				videoView.seekTo(0);

				// 初始化控件
				watermarkGridView1.setBounds(realVideoWidth, realVideoHeight);
				watermarkGridView2.setBounds(realVideoWidth, realVideoHeight);
				watermarkGridView3.setBounds(realVideoWidth, realVideoHeight);

				// The crop box starts at the top-left and covers the whole video; finish treats
				// that exact size as no crop chosen.
				RelativeLayout.LayoutParams layoutParams3 = (android.widget.RelativeLayout.LayoutParams) watermarkGridView3
						.getLayoutParams();
				layoutParams3.leftMargin = 0;
				layoutParams3.topMargin = 0;
				layoutParams3.width = realVideoWidth;
				layoutParams3.height = realVideoHeight;
				watermarkGridView3.setLayoutParams(layoutParams3);

				videoView.start();// 开始播放视频
			}
		});
		// Restarting on completion keeps the preview looping for as long as the screen is open.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				videoView.start();// 循环播放
			}
		});

		hint1View = findViewById(R.id.hint1_view);
		hint1View.setOnClickListener(this);
		addVagueTabButton = findViewById(R.id.add_vague_tab_button);
		addVagueTabButton.setOnClickListener(this);
		// The screen opens on the logo-removal tab with box 1 already shown.
		addVagueTabButton.setSelected(true);

		hint2View = findViewById(R.id.hint2_view);
		hint2View.setOnClickListener(this);
		cutRemoveTabButton = findViewById(R.id.cut_remove_tab_button);
		cutRemoveTabButton.setOnClickListener(this);
		watermarkGridView1 = (WatermarkGridView) findViewById(R.id.watermark_grid_view_1);
		watermarkGridView1.setRedStyle();
		watermarkGridView1.setVisibility(View.VISIBLE);
		watermarkGridView2 = (WatermarkGridView) findViewById(R.id.watermark_grid_view_2);
		watermarkGridView2.setPurpleStyle();
		watermarkGridView3 = (WatermarkGridView) findViewById(R.id.watermark_grid_view_3);
		watermarkGridView3.setRedStyle();
	}

	@Override
	public void onBackPressed() {
		new PromptDialog(RemoveWatermarkActivity.this, "确定放弃视频去水印编辑吗？",
				(dialog, ok) -> {
					dialog.dismiss();
					if (ok == true) {
						finish();
					}
				}).show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.hint1_view) {
			v.setVisibility(View.GONE);
		} else if (v.getId() == R.id.hint2_view) {
			v.setVisibility(View.GONE);
		} else if (v.getId() == R.id.add_vague_tab_button) {
			hint2View.setVisibility(View.GONE);
			// A tap on this tab first dismisses an open hint. Otherwise it reveals box 1, then box
			// 2. Once both are shown, it shows hint1 instead, since there is no third region.
			if (hint1View.getVisibility() == View.VISIBLE) {
				hint1View.setVisibility(View.GONE);
			} else {
				if (watermarkGridView1.getVisibility() == View.VISIBLE
						&& watermarkGridView2.getVisibility() == View.VISIBLE) {
					hint1View.setVisibility(View.VISIBLE);
					int screenWidth = ScreenUtils
							.getScreenWidth(RemoveWatermarkActivity.this);
					RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) hint1View
							.getLayoutParams();
					// Places the hint a quarter of the screen from the left, shifted back by 79dp.
					layoutParams.leftMargin = screenWidth / 4
							- ScreenUtils
									.dpToPx(RemoveWatermarkActivity.this, 79.0F);
					hint1View.setLayoutParams(layoutParams);
				} else {
					if (watermarkGridView1.getVisibility() == View.VISIBLE) {
						watermarkGridView2.setVisibility(View.VISIBLE);
					} else {
						watermarkGridView1.setVisibility(View.VISIBLE);
					}
				}
			}
			cutRemoveTabButton.setSelected(false);
			// Leaving the crop tab hides box 3 and resets it to fill the edit layer, so the next
			// crop starts from the no-crop state.
			watermarkGridView3.setVisibility(View.GONE);
			RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) watermarkGridView3
					.getLayoutParams();
			layoutParams.leftMargin = 0;
			layoutParams.topMargin = 0;
			layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			watermarkGridView3.setLayoutParams(layoutParams);
			v.setSelected(true);
		} else if (v.getId() == R.id.cut_remove_tab_button) {// 裁切去除
			hint1View.setVisibility(View.GONE);
			v.setSelected(true);
			watermarkGridView3.setVisibility(View.VISIBLE);
			addVagueTabButton.setSelected(false);
			// Entering the crop tab hides both removal boxes and resets them to 100x50dp at the
			// top-left, which discards any regions already marked.
			watermarkGridView1.setVisibility(View.GONE);
			RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) watermarkGridView1
					.getLayoutParams();
			layoutParams.leftMargin = 0;
			layoutParams.topMargin = 0;
			layoutParams.width = ScreenUtils.dpToPx(
					RemoveWatermarkActivity.this, 100.0F);
			layoutParams.height = ScreenUtils.dpToPx(
					RemoveWatermarkActivity.this, 50.0F);
			watermarkGridView1.setLayoutParams(layoutParams);
			watermarkGridView2.setVisibility(View.GONE);
			RelativeLayout.LayoutParams layoutParams2 = (android.widget.RelativeLayout.LayoutParams) watermarkGridView2
					.getLayoutParams();
			layoutParams2.leftMargin = 0;
			layoutParams2.topMargin = 0;
			layoutParams2.width = ScreenUtils.dpToPx(
					RemoveWatermarkActivity.this, 100.0F);
			layoutParams2.height = ScreenUtils.dpToPx(
					RemoveWatermarkActivity.this, 50.0F);
			watermarkGridView2.setLayoutParams(layoutParams2);
		} else if (v.getId() == R.id.back) {
			onBackPressed();
		} else if (v.getId() == R.id.finish) {
			if (watermarkGridView3.getVisibility() == View.VISIBLE) {
				// A crop box that still fills the whole edit layer would crop nothing, so a hint
				// is shown instead of starting a job.
				if (watermarkGridView3.getLeft() == 0
						&& watermarkGridView3.getTop() == 0
						&& watermarkGridView3.getWidth() == editLayer.getWidth()
						&& watermarkGridView3.getHeight() == editLayer
								.getHeight()) {
					hint2View.setVisibility(View.VISIBLE);
					int screenWidth = ScreenUtils
							.getScreenWidth(RemoveWatermarkActivity.this);
					RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) hint2View
							.getLayoutParams();
					layoutParams.rightMargin = screenWidth
							/ 4
							- ScreenUtils
									.dpToPx(RemoveWatermarkActivity.this, 79.0F);
					hint2View.setLayoutParams(layoutParams);
				} else {
					videoView.pause();

					// Screen-to-video scale from widths alone; the video was fitted at its own
					// aspect ratio, so the same factor serves both axes. With a 1920-pixel video
					// in a 1079-pixel layer, a box at left 100 maps to about 177 video pixels. The
					// field videoWidth is read here, before the local of the same name below is
					// declared.
					float deltaVideoPixelPerPanelNiupiPixel = videoWidth * 1.0f
							/ (float) editLayer.getWidth();
					final float videoLeft = deltaVideoPixelPerPanelNiupiPixel
							* watermarkGridView3.getLeft();
					final float videoTop = deltaVideoPixelPerPanelNiupiPixel
							* watermarkGridView3.getTop();
					// From here to the end of this block, videoWidth and videoHeight name the crop
					// size in video pixels, not the fields.
					final float videoWidth = deltaVideoPixelPerPanelNiupiPixel
							* watermarkGridView3.getWidth();
					final float videoHeight = deltaVideoPixelPerPanelNiupiPixel
							* watermarkGridView3.getHeight();

					try {
						videoOneDo = new VideoOneDo2(RemoveWatermarkActivity.this, videoPath);
						/**
						 * 如果有错误回调这个监听.
						 */
						videoOneDo.setOnVideoOneDoErrorListener(new OnLanSongSDKErrorListener() {
							@Override
							public void onLanSongSDKError(int errorType) {
								// On error the job is cancelled and the field cleared, so
								// onDestroy will not cancel it again.
								videoOneDo.cancel();
								videoOneDo = null;
								dismissProgressDialog();
								showToast("视频合成失败，请重试~");
							}
						});
						
						videoOneDo.setOnVideoOneDoProgressListener(new OnLanSongSDKProgressListener() {

							@Override
							public void onLanSongSDKProgress(long ptsUs, int percent) {
								// Called on each progress step; the same dialog is shown again
								// with the new percentage.
								showProgressDialog("视频合成中，进度"	+ percent + "%");
							}
						});
						
						videoOneDo.setOnVideoOneDoCompletedListener(new OnLanSongSDKCompletedListener() {
							
							@Override
							public void onLanSongSDKCompleted(final String dstPath) {
								// Clearing the field marks the job as finished. An empty result
								// path is reported as a failure rather than opened.
								videoOneDo = null;
								dismissProgressDialog();
								if (!TextUtils.isEmpty(dstPath)) {
									VideoPreviewActivity.start(RemoveWatermarkActivity.this, dstPath, "", 4, true);
								} else {
									showToast("视频合成失败，请重试~");
								}
							}
						});
						// Casting truncates each float toward zero, so the crop rectangle can lose
						// up to one pixel per value.
						videoOneDo.setCropRect((int) videoLeft,	(int) videoTop, (int) videoWidth, (int) videoHeight);
						videoOneDo.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (watermarkGridView1.getVisibility() == View.VISIBLE
					|| watermarkGridView2.getVisibility() == View.VISIBLE) {
				videoView.pause();

				videoEditor = new VideoEditor();
				videoEditor
						.setOnProgressListener(new onVideoEditorProgressListener() {
							@Override
							public void onProgress(VideoEditor v, int percent) {
								showProgressDialog("视频合成中，进度" + percent + "%");
							}
						});
				// executeDeleteLogo returns the output path as its result, so it runs off the main
				// thread to keep the UI responsive.
				new Thread(new Runnable() {
					@Override
					public void run() {
						float deltaVideoPixelPerPanelNiupiPixel = videoWidth
								* 1.0f / (float) editLayer.getWidth();

						// Each box maps to left, top, width and height in video pixels; a hidden
						// box leaves its four values at zero.
						int logo11=0;
						int logo12=0;
						int logo13=0;
						int logo14=0;
						int logo21=0;
						int logo22=0;
						int logo23=0;
						int logo24=0;
						if (watermarkGridView1.getVisibility() == View.VISIBLE) {
							logo11 = (int) (deltaVideoPixelPerPanelNiupiPixel * watermarkGridView1
									.getLeft());
							logo12 = (int) (deltaVideoPixelPerPanelNiupiPixel * watermarkGridView1
									.getTop());
							logo13 = (int) (deltaVideoPixelPerPanelNiupiPixel * watermarkGridView1
									.getWidth());
							logo14 = (int) (deltaVideoPixelPerPanelNiupiPixel * watermarkGridView1
									.getHeight());
						}
						
						if (watermarkGridView2.getVisibility() == View.VISIBLE) {
							logo21 = (int) (deltaVideoPixelPerPanelNiupiPixel * watermarkGridView2
									.getLeft());
							logo22 = (int) (deltaVideoPixelPerPanelNiupiPixel * watermarkGridView2
									.getTop());
							logo23 = (int) (deltaVideoPixelPerPanelNiupiPixel * watermarkGridView2
									.getWidth());
							logo24 = (int) (deltaVideoPixelPerPanelNiupiPixel * watermarkGridView2
									.getHeight());
						}

						// Passes the two removal regions in order, followed by two further groups
						// of four left at zero.
						final String outputPath = videoEditor.executeDeleteLogo(videoPath, 
								logo11,logo12,logo13,logo14,
								logo21,logo22,logo23,logo24,
								0,0,0,0,
								0,0,0,0);	
						
						
						// Cleared before returning to the UI thread so onDestroy does not cancel a
						// job that has already returned.
						videoEditor = null;
						// The dialog, toast and preview launch must run on the main thread.
						RemoveWatermarkActivity.this
								.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dismissProgressDialog();
										if (!TextUtils.isEmpty(outputPath)) {
											VideoPreviewActivity.start(RemoveWatermarkActivity.this, outputPath ,"", 4, true);
										} else {
											showToast("视频合成失败，请重试~");
										}
									}
								});
					}
				}).start();
			}
		}
	}
	

	
	/**
	 * Each holds the running job and is cleared when that job ends, so onDestroy cancels only work
	 * still in progress.
	 */
	private VideoEditor videoEditor;
	private VideoOneDo2 videoOneDo;
	

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initViews passes this path to the player, so it must be read before the views are set
		// up.
		videoPath = getIntent().getStringExtra("video_path");

		setContentView(R.layout.activity_remove_watermark);
		sendUmengEvent(activity, "func_rem_watermark");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a crop or removal job still running when the screen closes.
		if (videoOneDo != null) {
			videoOneDo.cancel();
			videoOneDo = null;
		}
		
		if (videoEditor != null) {
			videoEditor.cancel();
			videoEditor = null;
		}
	}
}
