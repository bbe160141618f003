/*
 * Lets the user dub a single video: it previews the video in a draw-pad player, records a voice
 * track and/or picks a music file, can mute the original audio, then composes everything into a
 * new file and opens a preview of it. The video path reaches the screen through the "av" extra
 * that start() writes and initViews() reads back. Three Music fields hold the shared state:
 * recordMusic and chooseMusic are the two candidate tracks, and currentMusic is the one the
 * progress-bar toggle plays through AudioPlayerManager. Clearing one track makes currentMusic fall
 * back to the other track, preferring that track's clipped version. composeVideo() turns the
 * recording and then the chosen music into audio layers, again preferring clips.
 */
package com.dalmeren.dub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.dalmeren.common.BaseActivity;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.component.frames.VideoPreviewProgressBar;
import com.dalmeren.component.player.AudioPlayerManager;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.music.MusicSelectActivity;
import com.dalmeren.music.entity.Music;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.AVBackground;
import com.dalmeren.text.view.ClipMusicDialog;
import com.dalmeren.ui.R;
import com.dalmeren.util.CommUtil;
import com.dalmeren.util.ComposeUtils;
import com.dalmeren.util.ResUtils;
import com.dalmeren.view.AudioRecordButton;
import com.dalmeren.view.RecordFinishView;
import com.lansosdk.videoeditor.MediaInfo;
import com.valnero.animation.data.AudioConfig;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.RongTu;
import com.valnero.animation.data.VideoBackground;
import com.valnero.animation.widget.DrawPadViewPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频配音
 *
 */
public class VideoChangeSoundActivity extends BaseActivity {
	
	/**
	 * Read from the "av" intent extra in initViews; supplies the video path, emoji, text effect,
	 * background and titles used by preview and compose.
	 */
	private AV av;
	private VideoBackground videoBackground;
	/**
	 * Stays null unless the incoming extra carries a background with a non-empty value; passed to
	 * the player on every preview.
	 */
	private RongTu rongTu;

	/** 原声 */
	private boolean isOriginalSound = true;

	/** 录制的音乐 */
	private Music recordMusic;
	/** 已选择的音乐 */
	private Music chooseMusic;
	/** 当前播放的音乐 */
	private Music currentMusic;
	
	/**
	 * These lists and the default audio config are handed to restartVideo on each preview exactly
	 * as created here.
	 */
	private ArrayList<LineInfo> lineInfos = new ArrayList<>();
	private ArrayList<LineInfo> subLineInfos = new ArrayList<>();
	private AudioConfig audioConfig = new AudioConfig();
	
	
	DrawPadViewPlayer drawPadPlayer;
	VideoPreviewProgressBar progressBar;
	 
	Button chooseMusicButton;
	AudioRecordButton recordButton;
	CheckBox originalSoundCheckBox;

	RecordFinishView recordFinishView;
	RecordFinishView chooseMusicFinishView;

	/**
	 * 启动页面
	 * @param activity
	 */
	@Keep
	public static void start(Activity activity, String videoPath) {
		Intent intent = new Intent(activity, VideoChangeSoundActivity.class);
		// The path is wrapped in a new object so initViews can read it back; the extra key must
		// match the one read there.
		AV av = new AV();
		av.setVideoPath(videoPath);
		intent.putExtra("av", av);
		activity.startActivity(intent);
	}
	 
	@Override
	protected void initViews() {
 		// The back arrow goes through the same confirmation as the system back key; the right-hand
 		// save text starts composition.
 		setTitleBar("视频配音", (v)->onCancelClick(v)).setRightText("保存",new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 保存处理
				composeVideo();
			}
		});
		
		drawPadPlayer = (DrawPadViewPlayer) findViewById(R.id.drawpadview_player);
		progressBar = (VideoPreviewProgressBar) findViewById(R.id.videoFrameProgressbar);
		chooseMusicButton = (Button) findViewById(R.id.btn_choose_music2);
		recordButton = (AudioRecordButton) findViewById(R.id.record_btn2);
		originalSoundCheckBox = (CheckBox) findViewById(R.id.checkbox);
		recordFinishView = (RecordFinishView) findViewById(R.id.recordFinshView);
		chooseMusicFinishView = (RecordFinishView) findViewById(R.id.choose_music_finishview);
		chooseMusicButton.setOnClickListener((view)-> onChooseMusicClick() );
		
		// Must run before buildRongTu below, which returns null when av is null.
		av = (AV) getIntent().getSerializableExtra("av");
		
		// The progress callback is reposted to the UI thread in onPreviewProgress before the bar
		// is touched.
		drawPadPlayer.setPreviewListener((position, duration)-> onPreviewProgress(position, duration) );
		drawPadPlayer.setOnPreparedListener((mp)-> onPrepared(mp) );
		drawPadPlayer.setOnCompletionListener( (mp)-> onCompletion(mp) );
		drawPadPlayer.setPlayerController(progressBar); 
		videoBackground = new VideoBackground();
		rongTu = buildRongTu();
		// 播放器进度条
		setupProgressBar();
		// post queues startPreview on the view's message queue, so it runs after initViews returns
		// rather than during it.
		drawPadPlayer.post(()-> startPreview() );	    
	    originalSoundCheckBox.setOnCheckedChangeListener((buttonView, isChecked)-> onOriginalSoundChanged(buttonView, isChecked) );
	    recordButton.setText(String.format(getString(R.string.record_tip), 7));
	    recordButton.setOnRecordCompleteListener((duration,paths)-> onRecordComplete(duration, paths) );
	    // Clicking the inner control of a finish view clears that track; clicking the view itself
	    // opens the clip dialog.
	    recordFinishView.setOnViewClickListener((duration)-> resetRecordedMusic(duration) );
	    chooseMusicFinishView.setOnViewClickListener((duration)-> resetSelectedMusic(duration) );
	    recordFinishView.setOnClickListener((view)-> onRecordedMusicClick(view) );
	    chooseMusicFinishView.setOnClickListener((view)-> onSelectedMusicClick(view) );
	    progressBar.setOnClickListener((view)-> onPlayToggle(view) );
	    // Pressing the record button halts both video preview and music playback before recording
	    // starts.
	    recordButton.setOnActionDownListener(()-> stopPlayback()  );
	    
	}
	
	void onChooseMusicClick() {
		// Request code 1 must match the check in onActivityResult.
		MusicSelectActivity.startForResult(activity, false, 1);
	}
	
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // 从音乐库选择音乐
		super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with code 1 is handled; a cancelled pick leaves the current
        // selection untouched.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
        	final Music music = (Music) data.getSerializableExtra("music");
        	if (music == null) {
                 ToastUtils.showShort("文件格式不支持");
                 return;
             }
             // The file must have a non-empty path, exist on disk and pass MediaInfo.prepare;
             // otherwise a toast shows and the previous choice is kept.
             if (!TextUtils.isEmpty(music.getPath()) && new File(music.getPath()).exists()) {
              	MediaInfo mMediaInfo = new MediaInfo(music.getPath());
                 boolean res = mMediaInfo.prepare();
                 if (!res) {
                     ToastUtils.showShort("文件格式不支持");
                     return;
                  }
                   
                 // A new pick becomes the playing track even when a recording exists; the finish
                 // view is given the video duration from the progress bar.
                 chooseMusic = music;
             	currentMusic = music;
             	
             	
             	chooseMusicButton.setVisibility(View.GONE);
             	chooseMusicFinishView.setVisibility(View.VISIBLE);
             	chooseMusicFinishView.setMusic(music, (int) progressBar.getDuration());
             	
             } else {
                 ToastUtils.showShort("文件不存在！");
             }
		}
	 }
	 
	@Override
	public void onBackPressed() {
		// Only a confirmed answer finishes the screen; see onDiscardConfirm.
		new PromptDialog(this, "确定放弃视频配音编辑吗？",(dlg,isConfirm)-> onDiscardConfirm(dlg,isConfirm) ).show();
	}

	/**
	* 开始预览
	*/
	private void startPreview() {
		applyPreview(true);
	}
	 
	private void setupProgressBar() {
		// 隐藏时长
		progressBar.setTotalTimeTextVisiable(View.GONE);
		// 已播放时长
		TextView tv = progressBar.getPlayTimeText();
		tv.setTextSize(12);
		tv.setTextColor(getResources().getColor(R.color.black));
		// 竖线
		View view = progressBar.getLineView();
		ViewGroup.LayoutParams lps = view.getLayoutParams();
		lps.width = getResources().getDimensionPixelSize(R.dimen.spacing2);
		lps.height = ViewGroup.LayoutParams.MATCH_PARENT;
		view.setLayoutParams(lps);
		FrameLayout totalTimeLayout = progressBar.getFrameLayout();
		lps = totalTimeLayout.getLayoutParams();
		lps.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lps.height = getResources().getDimensionPixelSize(R.dimen.view40);
		totalTimeLayout.setLayoutParams(lps);
		// 间距
		ViewGroup recyclerView = progressBar.getRvVideoPreview();
		LinearLayout.LayoutParams llps = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
		llps.setMargins(5, 0, 5, 0);
		recyclerView.setLayoutParams(llps);
	}
	
	private float getVideoRatio() {
		// Returns 0.5625 only when a background exists and its type is not -1; otherwise 0.
		return videoBackground != null && videoBackground.getType() != -1 ? 0.5625F : 0;
	}
	
	/**
	* 播放预览
	*/
	private void applyPreview(final boolean autoPlay) {
		// Rebuilds the whole preview from the current state; the emoji bitmap is null when no
		// emoji name is set.
		int emojiSize = av.getEmojiIconSize();
		Bitmap textEmoji = getEmojiBitmap(av.getTextEmoji());
		drawPadPlayer.setScaleRatio(getVideoRatio());
		drawPadPlayer.restartVideo(av.getVideoPath(), "", lineInfos, subLineInfos, av.getTextEffect(), textEmoji, emojiSize, autoPlay, videoBackground, rongTu, audioConfig, null, false);
	}
	
	private Bitmap getEmojiBitmap(String emoji) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(emoji)) {
			// The emoji string is used as a drawable name and resolved to a resource id before
			// decoding.
			bitmap = BitmapFactory.decodeResource(getResources(), ResUtils.getDrawableId(emoji));
		}
		return bitmap;
	}
	
	/**
	* 处理预览进度
	* @param position
	* @param duration
	*/
	private void onPreviewProgress(final float position, float duration) {
		runOnUiThread(()-> updateProgress(position) );
	}
	
	private void updateProgress(float position) {
		progressBar.updatePlayTime(position);
	}
	
	/**
	* 预览准备好
	*
	* @param player
	*/
	private void onPrepared(MediaPlayer player) {
		// The bar is bound to the player only once it is prepared, so its duration is valid when
		// the record limit is set from it; the float is truncated by the int cast.
		progressBar.setVideoSource(drawPadPlayer, av.getVideoPath());
		drawPadPlayer.start();
		// 录制最大时长不能超过视频时长
		recordButton.setMaxRecordTime((int) progressBar.getDuration());
	}
	
	private void onPlayToggle(View view) {
		// The tag carries the play state kept by the progress bar; music starts or stops in step
		// with it, and nothing happens when no track is current.
		boolean isPlay = (boolean) view.getTag();
		if (currentMusic != null) {
			if (isPlay) {
				AudioPlayerManager.getInstance().play(currentMusic.path);
			} else {
				AudioPlayerManager.getInstance().stop();
			}
		}
	}
	
	private void onOriginalSoundChanged(CompoundButton buttonView, boolean isChecked) {
		// The label follows the checked state, and the same flag sets the composed video's volume
		// in composeVideo.
		originalSoundCheckBox.setText(getString(originalSoundCheckBox.isChecked() ? R.string.close_original_sound : R.string.open_original_sound));
		isOriginalSound = originalSoundCheckBox.isChecked();
		drawPadPlayer.setVideoVolume(isOriginalSound ? 1f : 0f);
	}
	
	/**
	* 播放完
	*
	* @param player
	*/
	private void onCompletion(MediaPlayer player) {
		// 从头开始播放
		progressBar.restartPlayback();
	}
	
	private void onDiscardConfirm(Dialog dlg, boolean isConfirm) {
		// The dialog is dismissed for both answers before deciding whether to finish.
		dlg.dismiss();
		if (!isConfirm) {
			return;
		}
		finish();
	}
 
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set here for the findViewById calls in initViews to find their views.
		setContentView(R.layout.activity_video_change_sound);
		sendUmengEvent(activity, "func_add_voice");
	}
	
	void onCancelClick(View v) {
		onBackPressed();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pausing keeps the player position; background music is stopped outright.
		drawPadPlayer.pause();
		AudioPlayerManager.getInstance().stop();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Also called directly from stopPlayback and showClipDialog to halt the preview.
		drawPadPlayer.stop();
		progressBar.pausePlayback();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the bar's tasks, the recorder and the shared audio player once the screen is
		// gone.
		progressBar.cancelTasks();
		recordButton.release();
		AudioPlayerManager.getInstance().release();
	}
	
	private void stopPlayback() {
		onStop();
		AudioPlayerManager.getInstance().stop();
	}
 
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNotifyEvent(MessageEvent event) {
		// Delivered on the main thread; any other event code is ignored.
		if (event.getCode() == MessageEvent.SAVE_SUCCESS) {
			finish();
		}
	}
 
 
	/**
	 * Clears the picked music and falls back to the recording: if the recording was clipped, the
	 * clip becomes current, otherwise the raw recording does, and with no recording nothing is
	 * current.
	 */
	private void resetSelectedMusic(String view) {
		chooseMusic = null;
		// 显示按钮
		chooseMusicButton.setVisibility(View.VISIBLE);
		chooseMusicFinishView.setVisibility(View.GONE);
		
		currentMusic = null;
		if (recordMusic != null) {
			currentMusic = recordMusic.clipMusic != null ? recordMusic.clipMusic : recordMusic;
		}
		// 重置正在播放的音乐
		AudioPlayerManager.getInstance().stop();
	}

	
	private void onSelectedMusicClick(View view) {
		// Opens the clip dialog for the picked music.
		showClipDialog(chooseMusic);
	}

	private void showClipDialog(Music music) {
		// Preview is stopped first, and the dialog is told the video duration so a clip can be cut
		// to match it.
		onStop();
		ClipMusicDialog dialog = new ClipMusicDialog(this, music);
		dialog.setOnClickListener((view)-> onClipSelected(music, view) );
		dialog.onPlayProgress((int) progressBar.getDuration());
		dialog.show();
	}
	
	private void onClipSelected(Music music, View view) {
		// 当前音乐
		currentMusic = (Music) view.getTag();
		music.clipMusic = currentMusic;
	}


	private void onRecordComplete(int duration, List<String> paths) {
	 
		recordButton.setVisibility(View.GONE);
		recordFinishView.setVisibility(View.VISIBLE);

		// Only the first path becomes the recorded track; the video duration bounds its finish
		// view.
		if (!CommUtil.isEmpty(paths)) {
			Music music = new Music();
			music.setPath(paths.get(0));
			// Integer division drops the remainder, so a duration of 5300 becomes 5.
			music.setDuration(duration / 1000);
			music.setId("0");
			
			recordMusic = music;
			currentMusic = music;
			 recordFinishView.setMusic(music, (int) progressBar.getDuration());
		}
	}
	
	private void onRecordedMusicClick(View view) {
		showClipDialog(recordMusic);
	}
	 
 
	
	/**
	 * Mirror of resetSelectedMusic: clears the recording and falls back to the picked music's
	 * clip, then to the picked music itself.
	 */
	private void resetRecordedMusic(String view) {
		recordButton.setVisibility(View.VISIBLE);
		recordFinishView.setVisibility(View.GONE);
		recordMusic = null;
		currentMusic = null;
		if (chooseMusic != null) {
			currentMusic = chooseMusic.clipMusic != null ? chooseMusic.clipMusic : chooseMusic;
		}
		// 重置正在播放的音乐
		AudioPlayerManager.getInstance().stop();
	}
	
	/**
	* 构建音频层
	*/
	private ComposeUtils.AudioLayerConfig buildAudioLayer(Music audio) {
		// Returns null for a null track; otherwise the clip's path wins over the full file, with
		// all other arguments identical in both branches.
		ComposeUtils.AudioLayerConfig audioConfig = null;
		if (audio != null) {
			if (audio.clipMusic != null) {
				audioConfig = new ComposeUtils.AudioLayerConfig(audio.clipMusic.path, 0L, 0L, -1L, 1.0F);
			} else {
				audioConfig = new ComposeUtils.AudioLayerConfig(audio.path, 0L, 0L, -1L, 1.0F);
			}
		}
		return audioConfig;
	}
	
	private RongTu buildRongTu() {
		RongTu rongTu = null;
		if (av != null) {
			AVBackground background = av.getRongTuBackground();
			// A RongTu is built only when the background has a non-empty value, which is resolved
			// as a drawable name into a bitmap.
			if (background != null && !TextUtils.isEmpty(background.getValue())) {
				rongTu = new RongTu(ResUtils.getBitmap(ResUtils.getDrawableId(background.getValue())));
			}
		}
		return rongTu;
	}
	
	private void composeVideo() {
		showProgressDialog(false, "视频合成中，进度0%");
		// The recording layer is added before the music layer, and either may be missing; with
		// neither, only the original audio at the chosen volume is composed.
		ArrayList<ComposeUtils.AudioLayerConfig> audioLayerConfigs = new ArrayList<>();
		ComposeUtils.AudioLayerConfig recordLayerConfig = buildAudioLayer(recordMusic);
		ComposeUtils.AudioLayerConfig musicLayerConfig = buildAudioLayer(chooseMusic);

		if (recordLayerConfig != null) {
			audioLayerConfigs.add(recordLayerConfig);
		}

		if (musicLayerConfig != null) {
			audioLayerConfigs.add(musicLayerConfig);
		}
		// Unchecking original sound composes the video track at volume 0.
		float videoVolume = isOriginalSound ? 1f : 0f;
		ComposeUtils.compose(this, av.getVideoPath(), videoVolume, audioLayerConfigs, (progress, percent)-> showProgressDialog("视频合成中，进度" + percent +"%"),
				(outPut)-> onComposeSuccess(outPut),(reason)-> onComposeError(reason), false);
	}
	
	private void onComposeError(int reason) {
		// The progress dialog is dismissed before the failure toast, whatever the reason code.
		dismissProgressDialog();
		showToast("视频合成失败，请重试~");
	}
	
	private void onComposeSuccess(String output) {
		dismissProgressDialog();
		// An empty output path is treated as a failure, just like the error callback.
		if (!TextUtils.isEmpty(output)) {
			// The first title's text, or an empty string when there are none, is passed to the
			// preview screen.
			String title = av != null && av.getTitles().size() > 0 ? av.getTitles().get(0).getText() : "";
			VideoPreviewActivity.start(activity, output, title, 12, true);
		} else {
			showToast("视频合成失败，请重试~");
		}
	}

}
