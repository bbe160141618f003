/*
 * Takes a pasted share link, asks the backend for the video behind it, downloads that file and
 * plays it in an embedded player before handing it on to a preview and save screen. Control runs
 * from the extract button through extractVideo, which stores the returned ExtractData in a field,
 * to startDownload, whose finish callback sizes the player, uses up a trial count for non-VIP
 * users and relabels the button. The button's label acts as the screen's state: onClick reads it
 * to choose between extracting and previewing. The extractData field is shared by the copy-link,
 * preview, resume and download paths.
 */
package com.dalmeren.extract;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.component.frames.AudioPreviewProgressBar;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.data.UsageLimiter;
import com.dalmeren.extract.result.ExtractData;
import com.dalmeren.extract.result.ExtractResult;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.request.ApiClient;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.ui.R;
import com.dalmeren.util.DisplayUtils;
import com.dalmeren.util.FileUtils;
import com.dalmeren.util.LogUtils;
import com.dalmeren.util.MD5;
import com.dalmeren.util.StringUtils;
import com.lansosdk.videoeditor.MediaInfo;
import com.valnero.animation.data.AudioConfig;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.RongTu;
import com.valnero.animation.data.VideoBackground;
import com.valnero.animation.widget.DrawPadViewPlayer;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;

/**
 * 视频无水印提取
 */
public class VideoExtractActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds the raw pasted text; on extract only its first http or https run is used.
	 */
	private EditText searchEdit;
	private ImageView searchClearImage;
	private View videoLayout;
	private CheckBox md5CheckBox;
	/**
	 * The text of extractText is read back in onClick, so changing these labels changes behaviour.
	 */
	private TextView copyLinkText, extractText, purchaseText;

	// 播放器相关
	private DrawPadViewPlayer drawPadPlayer;
	/**
	 * Besides showing progress, it is registered as the player's controller and is told the
	 * duration once a download finishes.
	 */
	private AudioPreviewProgressBar progressBar;

	/**
	 * Set in onNext as soon as the server returns data, before the download has finished; later
	 * taps and onResume treat non-null as "a result exists".
	 */
	private ExtractData extractData;       // 提取的结果
	/**
	 * Half the screen width, used as a fixed player height; the width is scaled from the video's
	 * aspect ratio.
	 */
	private int playerHeight;
	private DownloadQueue downloadQueue;
	/**
	 * Kept so onDestroy can cancel a transfer still running.
	 */
	private DownloadRequest downloadRequest; // 视频下载请求

	/**
	 * These overlay settings stay empty and are passed unchanged to restartVideo, so the player
	 * shows the plain video.
	 */
	private ArrayList<LineInfo> lines = new ArrayList<LineInfo>();
	private ArrayList<LineInfo> extraLines = new ArrayList<LineInfo>();
	private VideoBackground videoBackground = new VideoBackground();
	private RongTu rongTu = null;
	private AudioConfig audioConfig = new AudioConfig();
	private Handler handler = new Handler();
	/**
	 * Set in onPause and not reset here, so after the first pause every prepare restarts playback.
	 */
	private boolean restartOnPrepared = false;

	@Keep
	public static void start(Context context) {
		context.startActivity(new Intent(context, VideoExtractActivity.class));
	}

	@Override
	protected void initViews() {
		// The title bar's back button goes through onBackPressed, so it gets the same confirmation
		// dialog.
		setTitleBar("提取视频", v -> onBackClick(v));

		searchEdit = findViewById(R.id.searchEdit);
		searchClearImage = findViewById(R.id.searchClearImage);
		videoLayout = findViewById(R.id.videoLayout);
		md5CheckBox = findViewById(R.id.md5CBox);
		copyLinkText = findViewById(R.id.copyLinkText);
		extractText = findViewById(R.id.extractText);
		purchaseText = findViewById(R.id.purchaseText);
		drawPadPlayer = findViewById(R.id.drawpadview_player);
		progressBar = findViewById(R.id.videoFrameProgressbar);

		extractText.setOnClickListener(this);
		purchaseText.setOnClickListener(this);
		copyLinkText.setOnClickListener(this);
		searchClearImage.setOnClickListener(this);

		// For example, a 1080-pixel-wide screen gives a 540-pixel player height.
		playerHeight = DisplayUtils.getScreenWidth(this) / 2;

		drawPadPlayer.setPreviewListener(new DrawPadViewPlayer.PreviewListener() {

			@Override
			public void onProgress(final float percent, final float currentSeconds) {
				// Posting through runOnUiThread keeps the progress bar update on the main thread,
				// whichever thread the player reports from.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressBar.updateProgress(percent);
					}
				});
			}
		});
		drawPadPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				if (restartOnPrepared) {
					drawPadPlayer.restart();
				}
			}
		});
		// On completion the player restarts and the play icon is shown again, so the preview
		// loops.
		drawPadPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				progressBar.showPlayIcon();
				drawPadPlayer.restart();
			}
		});
		drawPadPlayer.setPlayerController(progressBar);

		// Clearing the text also hides this icon, through the watcher's afterTextChanged.
		searchClearImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEdit.setText("");
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				searchClearImage.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}
		});
		downloadQueue = NoHttp.newDownloadQueue();
		// Deferred with post so the clipboard check runs after initViews has returned and the edit
		// box is attached.
		searchEdit.post(() -> checkClipboard());
	}

	@Override
	public void onBackPressed() {
		// A non-empty box asks for confirmation before leaving; the dialog result is handled in
		// onExitDialogResult.
		if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
			new PromptDialog(this, "确定放弃无水印视频提取吗？", (dialog, isOk) -> onExitDialogResult(dialog, isOk)).show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.extractText) {
			String text = extractText.getText().toString();
			// The label "立即提取" means nothing has been extracted yet, and "预览保存" is set once a
			// download has finished.
			if ("立即提取".equals(text)) {
				// The quota is checked before the link is parsed, so a user with no uses left
				// never reaches the server.
				if (!UsageLimiter.getInstance().isAvailable("videoExtract")) {
					showPurchaseDialog("【无水印视频提取】功能5次免费试用已用完，请去充值成功VIP会员，在会员期限内可无限次使用所有功能~");
					return;
				}

				String url = searchEdit.getText().toString();
				if (!TextUtils.isEmpty(url)) {
					Pattern pattern = Pattern.compile("(http|https)://[^\\s]*");
					Matcher matcher = pattern.matcher(url);
					if (matcher.find()) {
						url = matcher.group();
					}
					if (StringUtils.isUrl(url)) {
						extractVideo(url);
					} else {
						showToast("提取地址无法识别");
					}

				} else {
					showToast("提取地址不能为空");
				}
			} else if ("预览保存".equals(text)) {
				if (extractData != null) {
					// When checked, the file is first copied under a new name by removeWatermark;
					// otherwise the downloaded path goes straight to the preview screen.
					if (md5CheckBox.isChecked()) {//转码
						removeWatermark(extractData.getPath());
					} else {
						VideoPreviewActivity.start(activity, extractData.getPath(), "", 9, true);
					}
				} else {
					showToast("没有提取结果，请稍后重试");
				}
			}
		} else if (id == R.id.purchaseText) {
			sendEvent(MessageEvent.NEED_PAY);
		} else if (id == R.id.copyLinkText) {
			if (extractData != null) {
				copyToClipboard(StringUtils.trimToEmpty(extractData.getVideo_url()));
			} else {
				showToast("没有可复制链接");
			}
		} else if (id == R.id.searchClearImage) {
			searchEdit.setText("");
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_extract);
		sendUmengEvent(activity, "func_video_extract");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is stopped and the download cancelled and its queue stopped, so no playback
		// or transfer keeps running for a finished screen.
		drawPadPlayer.stop();
		progressBar.initExecutors();
		if (downloadRequest != null) {
			downloadRequest.cancel(); // 取消视频下载请求
		}
		if (downloadQueue != null) {
			downloadQueue.stop();
		}
	}

	// 关闭页面
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNotifyEvent(MessageEvent messageEvent) {
		// Closes this screen once a save elsewhere reports success through the event bus.
		if (messageEvent.getCode() == MessageEvent.SAVE_SUCCESS) {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Setting the flag before pausing makes the next prepare, after onResume reloads the
		// video, restart playback.
		restartOnPrepared = true;
		drawPadPlayer.pause();
		progressBar.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume happens before any extraction, when extractData is still null, so
		// nothing is loaded then.
		if (extractData != null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					previewVideo(false);
				}
			}, 200);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// 是否支持的链接
	private boolean isSupportedLink(String url) {
		// Used only by checkClipboard: links from these three hosts fill the box without asking,
		// while other URLs get a prompt.
		Pattern pattern = Pattern.compile("(http|https)(://v.douyin.com/)([\\w]+)");
		Matcher matcher = pattern.matcher(url);
		if (matcher.find()) { // 抖音
			return true;
		}

		pattern = Pattern.compile("(http|https)(://v.kuaishou.com/)([\\w]+)");
		matcher = pattern.matcher(url);
		if (matcher.find()) { // 快手
			return true;
		}

		pattern = Pattern.compile("(http|https)(://h5.weishi.qq.com/)[^\\s]*");
		matcher = pattern.matcher(url);
		if (matcher.find()) { // 微视
			return true;
		}
		return false;
	}

	// 转码
	private void removeWatermark(final String path) {
		// For a path ending in "abc.mp4", the output is a temp file named "无水印视频_abc.mp4".
		final String outputPath = FileManager.get().getTemp(String.format("%s_%s", "无水印视频", FileUtils.getFileNameWithoutExtension(path) + ".mp4"));
		showProgressDialog("正在转码中...");
		// After a fixed 2000 ms the progress dialog closes and the file is copied with
		// MD5.copyFileBuffered; only a successful copy opens the preview with the new path.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
				if (MD5.copyFileBuffered(path, outputPath)) {
					VideoPreviewActivity.start(activity, outputPath, "", 9, true);
				} else {
					showToast("转码失败，请重试");
				}
			}
		}, 2000);
	}

	// 复制到剪切板
	private void copyToClipboard(String text) {
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData mClipData = ClipData.newPlainText("text", text);
		cm.setPrimaryClip(mClipData);
		showToast("已复制");
	}

	// 显示充值对话框
	private void showPurchaseDialog(String hint) {
		// The positive button leads to payment and the negative one, relabelled "给个好评", opens the
		// app store through openMarket.
		new PromptDialog(activity, hint, (dialog, isOk) -> onPurchaseDialogResult(dialog, isOk)).setNegativeButton("给个好评").show();
	}

	// 检查粘贴板是否有可用内容
	private void checkClipboard() {
		try {
			ClipboardManager clipboard = (ClipboardManager) this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clipData = clipboard.getPrimaryClip();
			String clipDataText = null;
			if (clipData != null && clipData.getItemCount() > 0) {
				// Only the first clip item is read; any exception in this block, such as an item
				// without text, is caught below and leaves the box unchanged.
				clipDataText = clipData.getItemAt(0).getText().toString();
				LogUtils.logDebug("video_extract", "粘贴板内容：" + clipDataText);
			}
			if (!TextUtils.isEmpty(clipDataText)) {
				if (isSupportedLink(clipDataText)) {
					searchEdit.setText(clipDataText);
				} else if (StringUtils.isUrl(clipDataText)) {
					// Copied into a local variable so the lambda captures an effectively final
					// value.
					String text = clipDataText;
					new PromptDialog(this.activity, "确定使用粘贴板内容吗？\n" + clipDataText, (dialog, isOk) -> onClipboardDialogResult(text, dialog, isOk)).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 打开应用市场
	private void openMarket() {
		try {
			// If no app can handle the market URI, startActivity throws and the toast below is
			// shown.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			// The extra use is granted only after startActivity returns without throwing.
			UsageLimiter.getInstance().updateCount("videoExtract", UsageLimiter.UsageOperation.ADD, UsageLimiter.UsageOperation.NONE);
		} catch (Exception e) {
			Toast.makeText(activity, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	// 充值对话框结果
	private void onPurchaseDialogResult(Dialog dialog, boolean isOk) {
		dialog.dismiss();
		if (isOk) {
			sendEvent(MessageEvent.NEED_PAY); // 通知去付款页面
		} else {// 给个好评
			openMarket();
		}
	}

	private void onBackClick(View v) {
		onBackPressed();
	}

	private void startDownload(ExtractData data) {
		LogUtils.logError("video_extract", "无水印视频提取->下载：" + data.getVideo_url());
		String filePath = data.getPath();
		// The local path is split at its last '/', so "/sdcard/app/v.mp4" gives the folder
		// "/sdcard/app" and the file name "v.mp4".
		downloadRequest = new DownloadRequest(data.getVideo_url(), RequestMethod.GET, filePath.substring(0, filePath.lastIndexOf("/")), filePath.substring(filePath.lastIndexOf("/") + 1), true, true);
		downloadQueue.add(1, downloadRequest, new DownloadListener() {
			@Override
			public void onStart(int what, boolean isResume, long rangeSize, Headers headers, long allCount) {

			}

			@Override
			public void onDownloadError(int what, Exception e) {
				dismissProgressDialog();
				showToast("视频处理失败，请稍后重试~");
				e.printStackTrace();
			}

			@Override
			public void onProgress(int what, int progress, long fileCount, long speed) {

			}

			@Override
			public void onFinish(int what, String downloadedPath) {
				LogUtils.logError("video_extract", "无水印视频提取->下载完成：" + downloadedPath);
				dismissProgressDialog();
				// Reads the path from the extractData field, which extractVideo set to the same
				// data passed in here.
				final MediaInfo info = new MediaInfo(extractData.getPath());
				if (info.prepare() && info.isHaveVideo()) {
					int originWidth = info.getWidth(), originHeight = info.getHeight();
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) drawPadPlayer.getLayoutParams();
					lp.height = playerHeight;
					// The multiplication comes before the integer division, so precision is kept:
					// for a 720x1280 video and a height of 540, the width is 540*720/1280 = 303.
					lp.width = playerHeight * originWidth / originHeight;
					drawPadPlayer.setLayoutParams(lp);
					progressBar.setPlayer(drawPadPlayer, (long) info.vDuration);
					// A trial use is counted only for non-VIP users, and only after the download
					// proved to be a playable video.
					if (isUserVip()) {
						purchaseText.setVisibility(View.GONE);
					} else {
						purchaseText.setVisibility(View.VISIBLE);
						UsageLimiter.getInstance().updateCount("videoExtract", UsageLimiter.UsageOperation.SUBTRACT, UsageLimiter.UsageOperation.NONE);
					}
					extractText.setText("预览保存");
					fadeIn(videoLayout, 800);
					// The preview loads 200 ms after the fade-in starts and plays automatically,
					// unlike the reload in onResume.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							previewVideo(true);
						}
					}, 200);
				} else {
					showToast("非有效视频链接，无法加载播放~");
				}
			}

			@Override
			public void onCancel(int what) {
				dismissProgressDialog();
				Toast.makeText(activity, "已取消", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 提取视频
	 *
	 * @param url 视频链接
	 */
	public void extractVideo(final String url) {
		LogUtils.logError("video_extract", "无水印视频提取->提取：" + url);
		showProgressDialog(false, "视频提取中...");
		ObservableDecorator.decorate(ApiClient.getInstance().getWatermark(url)).subscribe(new Subscriber<ExtractResult>() {
			public void onCompleted() {
			}

			public void onNext(ExtractResult result) {
				// Only a response with code 0 and non-null data moves on to the download; every
				// other case closes the dialog and shows the same failure toast.
				if (result != null && result.getCode() == 0) {
					ExtractData data = result.getData();
					if (data != null) {
						extractData = data;
						startDownload(data);
					} else {
						dismissProgressDialog();
						showToast("视频处理失败，请稍后重试~");
					}
				} else {
					dismissProgressDialog();
					showToast("视频处理失败，请稍后重试~");
				}
			}

			public void onError(Throwable throwable) {
				dismissProgressDialog();
				showToast("视频处理失败，请稍后重试~");
				throwable.printStackTrace();
			}
		});
	}

	private void fadeIn(final View view, long duration) {
		view.setVisibility(View.VISIBLE);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
		alphaAnimation.setDuration(duration);
		// Fill-after keeps the view fully opaque until onAnimationEnd clears the animation, and
		// the visibility set above keeps it shown after that.
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.clearAnimation();// 清除动画
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		view.setAnimation(alphaAnimation);
		alphaAnimation.start();
	}

	// 预览视频
	private void previewVideo(boolean autoPlay) {
		LogUtils.logError("video_extract", "无水印视频提取->预览：" + extractData.getPath());
		// Reloads from the downloaded file with the empty overlay settings; autoPlay is true after
		// a download and false after a resume.
		drawPadPlayer.restartVideo(extractData.getPath(), "", lines, extraLines, 0, null, 0, autoPlay, videoBackground, rongTu, audioConfig, null, false);
	}

	// 处理粘贴板对话框点击结果
	private void onClipboardDialogResult(String clipDataText, Dialog dialog, boolean isOk) {
		dialog.dismiss();
		if (isOk) {
			// Only a confirmed prompt copies the clipboard URL into the box, and the dialog is
			// dismissed in both cases.
			searchEdit.setText(clipDataText);
		}
	}

	// 处理退出确认对话框点击结果
	private void onExitDialogResult(Dialog dialog, boolean isOk) {
		dialog.dismiss();
		if (isOk) {
			finish();
		}
	}

}
