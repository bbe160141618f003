/*
 * Lets the user set a trim range for each of several videos passed in by path, with one tab per
 * video sharing a single trimmer view, then trims the marked clips one after another and opens the
 * dissolve editor. Each AV in videos carries its trim marks. Tapping next restores the source
 * paths and starts an asynchronous chain through trimClipsFrom, trimClip and onClipTrimmed, in
 * which processedCount always names the next index. When the list is exhausted, videos goes to
 * DissolveEditActivity2.
 */
package com.dalmeren.dissolvekge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.component.trim.AudioExtractor;
import com.dalmeren.component.trim.VideoTrimListener;
import com.dalmeren.component.trim.VideoTrimmerView;
import com.dalmeren.dissolvekge.model.DissolveData;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.ui.R;
import com.dalmeren.util.CommUtil;
import com.lansosdk.videoeditor.VideoEditor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DissolveActivity extends BaseActivity implements VideoTrimListener {

	private VideoTrimmerView trimmerView;
	private VideoEditor videoEditor;
	/**
	 * One AV per path extra, in the same order as the tabs, so a tab position indexes both this
	 * list and the paths list.
	 */
	private List<AV> videos = new ArrayList<>();
	private List<AV> processedVideos = new ArrayList<>();
	/**
	 * Index of the next video to handle; both branches of trimClipsFrom advance it by exactly one
	 * before moving on.
	 */
	private int processedCount = 0;
	private TabLayout tabLayout;

	/**
	 * Entry point; the "paths" key must match the reads in initViews and the next-button handler.
	 */
	@Keep
	public static void start(Activity activity, ArrayList<String> paths) {
		Intent intent = new Intent(activity, DissolveActivity.class);
		intent.putStringArrayListExtra("paths", paths);
		activity.startActivity(intent);
	}

	@Override
	protected void initViews() {
		setTitleBar(getString(R.string.dissolve_title), this::onTitleBarBack).setRightText(getString(R.string.next_action), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommUtil.isEmpty(videos)) {
					showProgressDialog("裁剪中");
					// Each path is reset to its source file so that a second tap trims from the
					// original video, not from the output of an earlier run. This relies on videos
					// having been built from the same list in the same order.
					List<String> originalPaths = getIntent().getStringArrayListExtra("paths");
					for (int i = 0; i < videos.size(); i++) {
						videos.get(i).setVideoPath(originalPaths.get(i));
					}
					processedVideos.clear();
					processedCount = 0;
					trimClipsFrom(processedCount);
				}
			}
		});
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		this.trimmerView = findViewById(R.id.videoTrimmerView);
		videoEditor = new VideoEditor();
		final List<String> paths = getIntent().getStringArrayListExtra("paths");
		for (int i = 0; i < paths.size(); i++) {
			AV av = new AV();
			av.setVideoPath(paths.get(i));
			videos.add(av);
			tabLayout.addTab(tabLayout.newTab());
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			if (tab != null) {
				tab.setCustomView(R.layout.layout_tab_item);
				View view = tab.getCustomView();
				if (view != null) {
					TextView tv = (TextView) view.findViewById(R.id.tab_item_tv);
					View line = view.findViewById(R.id.tab_line_view);
					tv.setText("视频" + (i + 1));
					line.setVisibility(i == 0 ? View.VISIBLE : View.INVISIBLE);
				}
			}
		}
		// Registered after the tabs are added, so the automatic selection of the first added tab
		// never reaches it; the first video is loaded explicitly below instead.
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				hideTabLines();
				if (tab != null) {
					View tabView = tab.getCustomView();
					if (tabView != null) {
						tabView.findViewById(R.id.tab_line_view).setVisibility(View.VISIBLE);
					}
				}
				// The shared trimmer is stopped and cleared before it is pointed at the newly
				// selected video's AV, so trim marks land on the right entry.
				trimmerView.pauseVideo();
				trimmerView.reset();
				trimmerView.setAV(videos.get(tabLayout.getSelectedTabPosition()));
				trimmerView.loadVideo(paths.get(tabLayout.getSelectedTabPosition()));
				trimmerView.setOnTrimVideoListener(DissolveActivity.this);

			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

		trimmerView.loadVideo(paths.get(0));
		trimmerView.setAV(videos.get(0));
		trimmerView.setOnTrimVideoListener(this);
	}

	private void hideTabLines() {
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			if (tab != null) {
				View view = tab.getCustomView();
				if (view != null) {
					view.findViewById(R.id.tab_line_view).setVisibility(View.INVISIBLE);
				}
			}
		}
	}


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dissolve);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		trimmerView.release();

	}

	@Override
	public void onPause() {
		super.onPause();
		//pause the video
		trimmerView.pauseVideo();
		trimmerView.setRestoreState(true);
	}

	@Override
	public void onTrimStart() {
	}

	@Override
	public void onTrimProgress(int progress) {

	}

	@Override
	public void onTrimFinished(String url) {
	}

	private void onTitleBarBack(View v) {
		onBackPressed();
	}

	/**
	 * Recursive step of the chain. With [clip, plain, clip]: index 0 is trimmed asynchronously and
	 * the count becomes 1; index 1 is added as is and the count becomes 2; index 2 is trimmed and
	 * the count becomes 3; 3 >= size, so the editor opens.
	 */
	private void trimClipsFrom(int from) {
		if (from >= videos.size()) {
			dismissProgressDialog();
			// The AVs in videos are the same objects placed in processedVideos, and trimmed ones
			// now point at their temp output.
			openEditor(videos);
			return;
		}
		final AV av = videos.get(from);
		if (av.isClip) {
			trimClip(av);
		} else {
			processedVideos.add(av);
			processedCount++;
			trimClipsFrom(from + 1);
		}
	}

	private void trimClip(final AV av) {
		String path = av.getVideoPath();
		// Output goes to a temp file named "trim_" plus the source file name; -y below lets a
		// rerun overwrite it.
		String name = path.substring(path.lastIndexOf("/") + 1);
		final String dst = FileManager.get().getTemp(String.format("%s_%s", "trim", name));
		final long start = av.startPostion;
		final long end = av.endPostion;
		// Trim marks are in milliseconds and are truncated to whole seconds. For example, 2500 to
		// 7800 gives a start of 2 s and a duration of 5 s.
		String startPosition = AudioExtractor.formatTime(start / 1000L);
		String duration = AudioExtractor.formatTime((end - start) / 1000L);
		List<String> cmds = new ArrayList<>();
		cmds.add("-i");
		cmds.add(path);
		cmds.add("-ss");
		cmds.add("" + startPosition);
		cmds.add("-t");
		cmds.add("" + duration);
		// Audio is copied unchanged while video is re-encoded with libx264 at the fastest preset.
		cmds.add("-acodec");
		cmds.add("copy");
		cmds.add("-vcodec");
		cmds.add("libx264");
		cmds.add("-preset");
		cmds.add("ultrafast");
		cmds.add("-y");
		cmds.add(dst);

		final String[] command = new String[cmds.size()];
		cmds.toArray(command);

		// The editor runs on an IO thread, and results come back on the main thread, where the
		// list and counter are updated.
		Observable.create((Observable.OnSubscribe<Object>) s -> runVideoEditor(command, s))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(o -> onClipTrimmed(av, dst, o), err -> {
					dismissProgressDialog();
					Toast.makeText(DissolveActivity.this, "裁剪失败", Toast.LENGTH_SHORT).show();
					handleError(err);
				});
	}

	private void runVideoEditor(String[] command, Subscriber s) {
		try {
			// A return code of 0 is treated as success; any other code or a thrown exception
			// becomes an error that stops the chain.
			if (videoEditor.executeVideoEditor(command) == 0) {
				s.onNext(true);
			} else {
				s.onError(new IOException());
			}
		} catch (Exception e) {
			s.onError(e);
		}
		s.onCompleted();
	}

	/**
	 * A failed trim halts the chain; the caller dismisses the progress dialog and shows a message.
	 */
	private static void handleError(Throwable err) {
	}

	/**
	 * Advances the counter, points the AV at the trimmed file and continues with the next index.
	 */
	private void onClipTrimmed(AV av, String dst, Object o) {
		processedCount++;
		av.setVideoPath(dst);
		processedVideos.add(av);
		trimClipsFrom(processedCount);
	}

	private void openEditor(List<AV> avs) {
		DissolveData data = new DissolveData();
		data.avs = avs;
		Intent intent = new Intent(this, DissolveEditActivity2.class);
		intent.putExtra(DissolveEditActivity2.class.getSimpleName(), data);
		startActivity(intent);
	}
}
