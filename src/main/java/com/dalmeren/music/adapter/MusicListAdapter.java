/*
 * Shows a list of Music items as rows with a cover, name, author and mm:ss duration, and lets each
 * row be played, downloaded or used. Tapping a row toggles selectedPosition and starts or stops
 * AudioPlayerManager, preferring the local file over the remote url; the selected row shows a
 * spinning icon. The download button queues a NoHttp request keyed by the row position, and the
 * listener callbacks keep downloadingIds current and call notifyDataSetChanged. getView then
 * redraws each row from that set and from whether the file exists on disk. When the host is an
 * AppCompatActivity, its destruction cancels and stops the queue through release.
 */
package com.dalmeren.music.adapter;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.dalmeren.component.player.AudioPlayerManager;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.music.entity.Music;
import com.dalmeren.ui.R;
import com.dalmeren.util.FileUtils;
import com.dalmeren.util.StringUtils;
import com.dalmeren.view.ProgressButton;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class MusicListAdapter extends BaseAdapter implements LifecycleObserver {

	private List<Music> musics;
	private LayoutInflater inflater;

	/**
	 * Position of the row that is playing, or -1 for none; setMusics does not reset it.
	 */
	private int selectedPosition = -1;

	private Activity activity;
	private DownloadQueue downloadQueue;

	/**
	 * Picks the event type in postPlayEvent: 1 posts the local event, 2 the search event, and any
	 * other value the online event.
	 */
	private int sourceType = 0;

	public MusicListAdapter(Activity activity, List<Music> musics) {
		this.activity = activity;

		this.musics = musics;

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// One queue per adapter instance, shared by every download this adapter starts.
		downloadQueue = NoHttp.newDownloadQueue();

		// Only AppCompatActivity exposes getLifecycle here; for any other activity, release runs
		// only if something calls it directly.
		if (activity instanceof AppCompatActivity) {
			AppCompatActivity appCompatActivity = ((AppCompatActivity) activity);
			appCompatActivity.getLifecycle().addObserver(this);
		}

	}

	public void setSourceType(int type) {
		this.sourceType = type;
	}

	@Override
	public int getCount() {
		return musics.size();
	}

	@Override
	public Music getItem(int position) {
		return musics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MusicViewHolder viewHolder;

		// Rows are recycled: a view is inflated only when none is offered, and its holder is kept
		// in the view tag so the widget lookups run once per view.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.layout_music_item, null);

			viewHolder = new MusicViewHolder(convertView);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MusicViewHolder) convertView.getTag();
		}

		final Music music = musics.get(position);

		// With no cover URL a bundled drawable is shown; otherwise Glide loads it and shows white
		// while loading or on error.
		if (TextUtils.isEmpty(music.getCover())) {
			viewHolder.coverImage.setImageResource(R.drawable.home_wenzishipin_shipinzhongyinpin);
		} else {
			Glide.with(activity).load(music.getCover()).apply(new RequestOptions().placeholder(R.color.white).error(R.color.white)).into(viewHolder.coverImage);
		}
		viewHolder.nameText.setText(music.getName());
		viewHolder.authorText.setText(StringUtils.defaultIfEmpty(music.getAuthor(), "未知"));

		// Duration is in milliseconds, e.g. 125000 gives 2 minutes and 125 - 120 = 5 seconds,
		// shown as 02:05; zero or less leaves the text blank.
		if (music.getDuration() > 0) {
			String time = String.format("%02d:%02d",
					TimeUnit.MILLISECONDS.toMinutes(music.getDuration()),
					TimeUnit.MILLISECONDS.toSeconds(music.getDuration()) -
							TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(music.getDuration()))
			);
			viewHolder.timeText.setText(time);
		} else {
			viewHolder.timeText.setText("");
		}

		// A recycled view may still carry the click handlers of the row it showed before, so both
		// are cleared before the state below adds new ones.
		viewHolder.actionButton.setOnClickListener(null);
		viewHolder.downloadButton.setOnClickListener(null);

		// The download callbacks compare this tag with their position, so a button reused for
		// another row is not updated by a download it did not start.
		viewHolder.actionButton.setTag(position);
		// Three states, checked in this order: a running download shows the progress button with
		// no click action; an existing file shows the button at 100 for use; otherwise only the
		// download button is shown.
		if (downloadingIds.contains(position)) {
			// 下载中
			viewHolder.downloadButton.setVisibility(View.GONE);
			viewHolder.actionButton.setVisibility(View.VISIBLE);
			viewHolder.actionButton.setOnClickListener(null);
		} else if (FileUtils.isFileExists(music.getPath())) {
			// 已下载，显示使用按钮
			viewHolder.downloadButton.setVisibility(View.GONE);

			viewHolder.actionButton.setVisibility(View.VISIBLE);
			viewHolder.actionButton.setText("使用");
			viewHolder.actionButton.setProgress(100);
			viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					postPlayEvent(music);
				}
			});
		} else {
			// 未下载
			viewHolder.actionButton.setVisibility(View.GONE);

			// Final copy so the click handler below can reach this row's widgets.
			final MusicViewHolder boundHolder = viewHolder;

			viewHolder.downloadButton.setVisibility(View.VISIBLE);
			viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no url nothing is queued and the row keeps its download button.
					if (TextUtils.isEmpty(music.getUrl())) {
						Toast.makeText(activity, "下载失败，请试一下其他音乐吧", Toast.LENGTH_SHORT).show();
						return;
					}

					// The progress button replaces the download button at once, before onStart
					// adds the position to downloadingIds.
					boundHolder.downloadButton.setVisibility(View.GONE);
					boundHolder.actionButton.setVisibility(View.VISIBLE);
					boundHolder.actionButton.setText("");

					startDownload(position, music.getPath(), music.getUrl(), boundHolder.actionButton);
				}
			});
		}

		// The rotation starts again on every redraw of the selected row and is cleared on the
		// other rows, so recycled views do not keep spinning.
		if (selectedPosition == position) {
			viewHolder.playingIcon.setVisibility(View.VISIBLE);
			startIconRotation(viewHolder.playingIcon);
		} else {
			viewHolder.playingIcon.setVisibility(View.GONE);
			clearIconAnimation(viewHolder.playingIcon);
		}

		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the selected row again clears the selection and stops playback; tapping
				// another row selects it and plays it.
				if (selectedPosition == position) {
					selectedPosition = -1;
					notifyDataSetChanged();
					AudioPlayerManager.getInstance().stop();
				} else {
					selectedPosition = position;
					notifyDataSetChanged();

					// The local file is preferred; if it is missing and the url is empty, the row
					// is selected but nothing plays.
					File file = new File(music.getPath());
					if (file.exists()) {
						AudioPlayerManager.getInstance().play(file.getPath());
					} else {
						if (!TextUtils.isEmpty(music.getUrl())) {
							AudioPlayerManager.getInstance().play(music.getUrl());
						}
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * Wraps the music in a Bundle under the key "music" and posts it on the default EventBus with
	 * the type chosen from sourceType.
	 */
	private void postPlayEvent(Music music) {
		int eventType = MessageEvent.MUSIC_ONLINE_CUT;
		if (sourceType == 1) {
			eventType = MessageEvent.MUSIC_LOCAL_CUT;
		} else if (sourceType == 2) {
			eventType = MessageEvent.MUSIC_SEARCH_CUT;
		}
		MessageEvent messageEvent = new MessageEvent(eventType);
		Bundle data = new Bundle();
		data.putSerializable("music", music);
		messageEvent.setData(data);
		EventBus.getDefault().post(messageEvent);
	}

	/**
	 * Positions of downloads in progress: added in onStart and removed on finish, error or cancel,
	 * each time followed by a redraw.
	 */
	private Set<Integer> downloadingIds = new HashSet<>();

	public void setNotifyEnabled(boolean enabled) {
	}

	/**
	 * The path is split at its last '/', e.g. /a/b/x.mp3 gives folder /a/b and file name x.mp3.
	 */
	private void startDownload(int position, String path, String url, final ProgressButton actionButton) {
		DownloadRequest downloadRequest = new DownloadRequest(url, RequestMethod.GET, path.substring(0, path.lastIndexOf("/")), path.substring(path.lastIndexOf("/") + 1), false,
				true);

		// The row position is the queue's what value, and each callback receives it back to update
		// downloadingIds and to match the button tag.
		downloadQueue.add(position, downloadRequest,
				new DownloadListener() {
					@Override
					public void onCancel(int what) {
						downloadingIds.remove(what);
						notifyDataSetChanged();
					}

					@Override
					public void onDownloadError(int what, Exception exception) {
						downloadingIds.remove(what);
						notifyDataSetChanged();
						Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
						downloadingIds.add(what);
						notifyDataSetChanged();
					}

					@Override
					public void onProgress(int what, int progress, long fileCount, long speed) {
						// The captured button may have been recycled to show another row, so
						// progress is drawn only when its tag still equals this download's
						// position.
						if (what == (Integer) actionButton.getTag()) {
							actionButton.setProgress(progress);
							actionButton.setText(progress + "%");
						}
					}

					@Override
					public void onFinish(int what, String filePath) {
						if (what == (Integer) actionButton.getTag()) {
							actionButton.setText("使用");
							actionButton.setProgress(100);
						}
						// Removing the position and redrawing lets getView find the file on disk
						// and show the row in its downloaded state.
						downloadingIds.remove(what);
						notifyDataSetChanged();
					}
				});
	}

	private void startIconRotation(ImageView iv) {
		// Rotates around the view centre: 3,600,000 degrees over 30,000,000 ms is 0.12 degrees per
		// ms, one turn every 3 seconds, restarting forever.
		RotateAnimation placeIconRotateAnimation = new RotateAnimation(0, 3600000, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		placeIconRotateAnimation.setDuration(30000000);
		placeIconRotateAnimation.setInterpolator(new LinearInterpolator());
		placeIconRotateAnimation.setRepeatCount(Animation.INFINITE);
		placeIconRotateAnimation.setRepeatMode(Animation.RESTART);
		iv.startAnimation(placeIconRotateAnimation);
	}

	private void clearIconAnimation(ImageView iv) {
		iv.clearAnimation();
	}

	/**
	 * Replaces the list and redraws; the selection and the running downloads are still tied to the
	 * old positions.
	 */
	public void setMusics(List<Music> musics) {
		this.musics = musics;
		notifyDataSetChanged();
	}

	public void clearSelection() {
		selectedPosition = -1;
		notifyDataSetChanged();
	}

	/**
	 * Called when the owning AppCompatActivity is destroyed; cancels the queued downloads and
	 * stops the queue.
	 */
	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	public void release() {
		if (downloadQueue != null) {
			downloadQueue.cancelAll();
			downloadQueue.stop();
		}
	}

	/**
	 * Holds the row widgets looked up once from the inflated item layout; the RecyclerView holder
	 * base provides itemView.
	 */
	static class MusicViewHolder extends RecyclerView.ViewHolder {
		ImageView coverImage;
		ImageView playingIcon;
		TextView nameText;
		TextView authorText;
		TextView timeText;
		ProgressButton actionButton;
		ImageButton downloadButton;

		public MusicViewHolder(View view) {
			super(view);

			coverImage = (ImageView) view.findViewById(R.id.iv_head);
			playingIcon = (ImageView) view.findViewById(R.id.iv_music);
			nameText = (TextView) view.findViewById(R.id.tv_name);
			authorText = (TextView) view.findViewById(R.id.tv_author);
			timeText = (TextView) view.findViewById(R.id.tv_time);

			View optLayout = view.findViewById(R.id.optLayout);
			TextView useText = (TextView) view.findViewById(R.id.tv_use);
			TextView editText = (TextView) view.findViewById(R.id.tv_edit);

			actionButton = (ProgressButton) view.findViewById(R.id.btn_action);
			downloadButton = (ImageButton) view.findViewById(R.id.btn_download);
		}
	}

}
