/*
 * Hosts a two-tab pager of recommended and imported music and turns a song chosen anywhere below
 * it into this screen's outcome. Songs arrive as MessageEvents from the tabs, as results from
 * child screens under MUSIC_SEARCH_REQUEST_CODE or MUSIC_IMPORT_REQUEST_CODE, or through the clip
 * dialog's click. Each path ends in finishWithMusic, which hands the song to the static
 * selectedCallback when start() set one, and otherwise to setResult. Download events drive one
 * progress dialog, created on first use.
 */
package com.dalmeren.music;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Keep;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.androidkun.xtablayout.XTabLayout;
import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.BaseFragment;
import com.dalmeren.common.adapter.FragmentAdapter;
import com.dalmeren.component.UpgradeLoadingDialog;
import com.dalmeren.component.player.AudioPlayerManager;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.music.entity.Music;
import com.dalmeren.music.interfaces.SelectedCallback;
import com.dalmeren.text.view.ClipMusicDialog;
import com.dalmeren.ui.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 音乐选择界面
 */
public class MusicSelectActivity extends BaseActivity {

	private Handler handler = new Handler();
	/**
	 * Both codes are accepted by onActivityResult; MusicSearchActivity.start launches with the
	 * search code.
	 */
	public static final int MUSIC_IMPORT_REQUEST_CODE = 4091;		// 导入音乐界面请求码
	public static final int MUSIC_SEARCH_REQUEST_CODE = 3067;		// 搜索音乐界面请求码
	
	ViewPager viewPager;
	XTabLayout tabLayout;
	private UpgradeLoadingDialog loadingDialog;
	
	private boolean editable;
	
	/**
	 * Static field, set by start(); startForResult clears it so the result is used.
	 */
	private static SelectedCallback selectedCallback;

	private void onMusicCardClick(View v) {
		Music music = (Music) v.getTag();
		finishWithMusic(music);
	}

	/**
	 * Stores the callback in a static field and launches without a result; the callback outlives
	 * this activity until the next start or startForResult replaces it.
	 */
	@Keep
	public static void start(Activity activity, boolean editable, SelectedCallback callback) {
		selectedCallback = callback;
		Intent intent = new Intent(activity, MusicSelectActivity.class);
		intent.putExtra("editable", editable);
		activity.startActivity(intent);
	}

	@Override
	protected void initViews() {
		setTitleBar("选择音乐", true).setRightText("QQ客服", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789")));
			}
		});
		viewPager = findViewById(R.id.viewpager);
		tabLayout = findViewById(R.id.tabLayout);

		// editable reaches only the recommend tab, through its arguments; the import tab gets no
		// arguments.
		editable = getIntent().getBooleanExtra("editable", false);

		ArrayList<BaseFragment> fragments = new ArrayList<>();
		MusicRecommendFragment recommendFragment = new MusicRecommendFragment();
		Bundle arguments = new Bundle();
		arguments.putBoolean("editable", editable);
		recommendFragment.setArguments(arguments);
		recommendFragment.setTitle("推荐音乐");
		fragments.add(recommendFragment);
		
		BaseFragment importFragment = new MusicImportFragment();
		importFragment.setTitle("导入音乐");
		fragments.add(importFragment);
		
		FragmentAdapter viewPagerAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(viewPagerAdapter);

		tabLayout.setupWithViewPager(viewPager);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both child request codes end this screen the same way; other codes, cancellations and
		// missing data are ignored.
		if(resultCode == Activity.RESULT_OK && data != null){
			if(requestCode == MUSIC_SEARCH_REQUEST_CODE || requestCode == MUSIC_IMPORT_REQUEST_CODE){
				Music music = (Music) data.getSerializableExtra("music");
				finishWithMusic(music);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_select);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AudioPlayerManager.getInstance().release();
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNotifyEvent(MessageEvent event){
		// MUSIC_DOWNLOAD pauses playback and shows the dialog, creating it once. The progress,
		// failure, selection and cut events act on the dialog only if one exists, and the
		// selection and cut events dismiss it before using the song.
		if(event.getCode() == MessageEvent.MUSIC_DOWNLOAD){
			AudioPlayerManager.getInstance().pause();
			if(loadingDialog == null){
				loadingDialog = new UpgradeLoadingDialog(activity);
			}
			loadingDialog.show();
		}else if(event.getCode() == MessageEvent.MUSIC_DOWNLOAD_PROGRESS){
			if(loadingDialog != null){
				int progress = event.getData().getInt("progress");
				// Progress is reported against a fixed maximum of 100.
				loadingDialog.updateProgress(100, progress);
			}
		}else if(event.getCode() == MessageEvent.MUSIC_DOWNLOAD_FAILED){
			if(loadingDialog != null){
				loadingDialog.dismiss();
			}
			showToast("下载失败");
		}else if(event.getCode() == MessageEvent.MUSIC_ONLINE_SELECTED){
			if(loadingDialog != null){
				loadingDialog.dismiss();
			}
			Music music = (Music) event.getData().getSerializable("music");
			finishWithMusic(music);
		}else if(event.getCode() == MessageEvent.MUSIC_ONLINE_CUT || event.getCode() == MessageEvent.MUSIC_LOCAL_CUT){
			if(loadingDialog != null){
				loadingDialog.dismiss();
			}
			AudioPlayerManager.getInstance().stop();
			Music music = (Music) event.getData().getSerializable("music");
			if(music != null) {
				ClipMusicDialog dialog = new ClipMusicDialog(MusicSelectActivity.this, music);
				dialog.setOnClickListener(v -> {
					onMusicCardClick(v);
				});
				dialog.show();
			}
		}else if(event.getCode() == MessageEvent.MUSIC_LOCAL_SELECTED){
			Music music = (Music) event.getData().getSerializable("music");
			finishWithMusic(music);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops playback rather than pausing it, unlike MusicSearchActivity.onPause.
		AudioPlayerManager.getInstance().stop();
	}

	/**
	 * The callback takes precedence: when it is set, no result is set, so a caller waiting in
	 * onActivityResult would see RESULT_CANCELED. A null music finishes without either.
	 */
	private void finishWithMusic(Music music){
		if(music != null){
			// 优先回调
			if(selectedCallback == null) {
				Intent intent = new Intent();
				intent.putExtra("music", music);
				setResult(Activity.RESULT_OK, intent);
			}else{
				selectedCallback.callback(music);
			}
		}
		finish();
	}

	/**
	 * Clears a callback kept from an earlier start() call, so the result is used.
	 */
	public static void startForResult(Activity activity, boolean editable, int requestCode){
		selectedCallback = null;
		Intent intent = new Intent(activity, MusicSelectActivity.class);
		intent.putExtra("editable", editable);
		activity.startActivityForResult(intent, requestCode);
	}
}
