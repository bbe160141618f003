/*
 * Finds song lyrics for subtitles in three stages: search, song choice and line range choice.
 * search fills the song list from the API. Tapping a song parses its LRC into sorted LyricLine
 * objects and swaps to the lyric list. Taps on lines move startIndex and endIndex, and selectLine
 * copies them into each line's isStart, isEnd and isInRange flags. The adapter and
 * getSelectedLines read only those flags. useLyric posts the in-range lines as a SELECT_LRC event
 * and closes.
 */
package com.dalmeren.music;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.music.entity.LyricLine;
import com.dalmeren.music.entity.SongSearchResponse;
import com.dalmeren.request.ApiClient;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.ui.R;
import com.lansosdk.videoeditor.MediaInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscriber;

/**
 * 搜索歌词：按歌名或歌词搜索，选中歌曲后点选起止两句，把这段歌词交给字幕编辑页(SELECT_LRC)
 */
public class SearchSongActivity extends BaseActivity {

	private EditText searchEdit;
	private TextView tipText;
	private ListView songListView;
	private ListView lyricListView;

	/**
	 * Each ArrayAdapter keeps a reference to its list, so these lists are changed in place and
	 * never reassigned.
	 */
	private List<SongSearchResponse.SongDetail> songs = new ArrayList<>();
	private List<LyricLine> lyricLines = new ArrayList<>();
	private ArrayAdapter<SongSearchResponse.SongDetail> songAdapter;
	private ArrayAdapter<LyricLine> lyricAdapter;
	/**
	 * -1 means unset; the states are nothing chosen, only a start, or both ends with start <= end.
	 */
	private int startIndex = -1;
	private int endIndex = -1;
	/**
	 * 配字幕的音视频时长(ms)，选中的歌词不宜超过它
	 */
	private long mediaDurationMs;

	@Keep
	public static void start(Activity activity, String mediaPath, AV av) {
		Intent intent = new Intent(activity, SearchSongActivity.class);
		intent.putExtra("media_path", mediaPath);
		intent.putExtra("av", av);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_song);
	}

	@Override
	protected void initViews() {
		// The title bar action sends whatever range is currently chosen.
		setTitleBar("搜索歌词", true).setRightText("使用", v -> useLyric());
		searchEdit = findViewById(R.id.search_song_edit);
		tipText = findViewById(R.id.search_song_tip);
		songListView = findViewById(R.id.search_song_list);
		lyricListView = findViewById(R.id.search_song_lyric_list);
		findViewById(R.id.search_song_btn).setOnClickListener(v -> search());

		songAdapter = new ArrayAdapter<SongSearchResponse.SongDetail>(this, android.R.layout.simple_list_item_1, songs) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				SongSearchResponse.SongDetail song = getItem(position);
				// Shows "title - artist", or just the title when the artist name is empty.
				view.setText(TextUtils.isEmpty(song.artistName) ? song.title : song.title + " - " + song.artistName);
				return view;
			}
		};
		songListView.setAdapter(songAdapter);
		songListView.setOnItemClickListener((parent, view, position, id) -> showLyric(songs.get(position)));

		lyricAdapter = new ArrayAdapter<LyricLine>(this, android.R.layout.simple_list_item_1, lyricLines) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				LyricLine line = getItem(position);
				// Each row shows the line's time followed by its text.
				view.setText(line.time + " " + line.content);
				// 起止两句深色，中间浅色
				view.setBackgroundColor(line.isStart || line.isEnd ? Color.parseColor("#8FB0FF")
						: line.isInRange ? Color.parseColor("#DCE6FF") : Color.TRANSPARENT);
				return view;
			}
		};
		lyricListView.setAdapter(lyricAdapter);
		lyricListView.setOnItemClickListener((parent, view, position, id) -> selectLine(position));

		// If prepare fails, mediaDurationMs stays 0 and the tip leaves the duration out.
		MediaInfo info = new MediaInfo(getIntent().getStringExtra("media_path"));
		if (info.prepare()) {
			// aDuration times 1000, truncated, e.g. 12.5 becomes 12500 ms.
			mediaDurationMs = (long) (info.aDuration * 1000);
		}
		AV av = (AV) getIntent().getSerializableExtra("av");
		// 已配乐时默认搜这首歌
		if (av != null && av.getMusic() != null && !TextUtils.isEmpty(av.getMusic().getName())) {
			searchEdit.setText(av.getMusic().getName());
		}
	}

	private void search() {
		String keyword = searchEdit.getText().toString().trim();
		if (TextUtils.isEmpty(keyword)) {
			showToast("请输入歌名或歌词");
			return;
		}
		showProgressDialog("正在搜索");
		// Results arrive through Subscriber callbacks; the progress dialog closes in both
		// onCompleted and onError.
		ObservableDecorator.decorate(ApiClient.getInstance().getLyric(keyword, 0)).subscribe(new Subscriber<SongSearchResponse>() {
			@Override
			public void onCompleted() {
				dismissProgressDialog();
			}

			@Override
			public void onError(Throwable e) {
				dismissProgressDialog();
				showToast("搜索失败，请检查网络");
			}

			@Override
			public void onNext(SongSearchResponse response) {
				// A failed response or any missing level is shown as an empty result rather than
				// an error.
				if (response != null && response.isSuccess() && response.data != null && response.data.details != null) {
					showSongs(response.data.details);
				} else {
					showSongs(new ArrayList<>());
				}
			}
		});
	}

	private void showSongs(List<SongSearchResponse.SongDetail> result) {
		// Replaces the contents of the shared list so songAdapter sees the new items.
		songs.clear();
		songs.addAll(result);
		songAdapter.notifyDataSetChanged();
		songListView.setVisibility(View.VISIBLE);
		// A new search always returns to the song list and hides any lyrics shown.
		lyricListView.setVisibility(View.GONE);
		tipText.setText(songs.isEmpty() ? "暂无搜索结果" : "选择一首歌");
	}

	/**
	 * 解析LRC歌词并按时间排序；没有带时间的歌词时留在歌曲列表
	 */
	private void showLyric(SongSearchResponse.SongDetail song) {
		List<LyricLine> parsed = new ArrayList<>();
		if (!TextUtils.isEmpty(song.lrcContent)) {
			// Splits on \n or \r\n; each line may yield several entries or null, and null is
			// skipped.
			for (String line : song.lrcContent.split("\\r?\\n")) {
				List<LyricLine> items = LyricLine.parseLine(line);
				if (items != null) {
					parsed.addAll(items);
				}
			}
		}
		// The current lyric list and selection are left untouched when nothing parses.
		if (parsed.isEmpty()) {
			showToast("这首歌暂无歌词");
			return;
		}
		// Order comes from LyricLine's own comparison, so list positions follow that order rather
		// than the file order.
		Collections.sort(parsed);
		lyricLines.clear();
		lyricLines.addAll(parsed);
		// A new song starts with no selection; the parsed lines are new objects, so stale flags do
		// not carry over.
		startIndex = -1;
		endIndex = -1;
		lyricAdapter.notifyDataSetChanged();
		songListView.setVisibility(View.GONE);
		lyricListView.setVisibility(View.VISIBLE);
		updateTip();
	}

	/**
	 * 第一下选起始句，第二下选结束句(在起始句之前则互换)，再点重新选起始句
	 */
	private void selectLine(int position) {
		// Example: tap 5 with nothing chosen gives start 5 and end -1; then tap 2 gives start 2
		// and end 5; a third tap starts over at the tapped line.
		if (startIndex < 0 || endIndex >= 0) {
			startIndex = position;
			endIndex = -1;
		} else {
			endIndex = Math.max(position, startIndex);
			startIndex = Math.min(position, startIndex);
		}
		for (int i = 0; i < lyricLines.size(); i++) {
			LyricLine line = lyricLines.get(i);
			line.isStart = i == startIndex;
			line.isEnd = i == endIndex;
			// With no end, max(startIndex, endIndex) is startIndex, so only the start line is in
			// range; with both, every line from start to end is.
			line.isInRange = i >= startIndex && i <= Math.max(startIndex, endIndex);
		}
		lyricAdapter.notifyDataSetChanged();
		updateTip();
	}

	private void updateTip() {
		// The count comes from the in-range flags, so a start alone counts as one line.
		String tip = startIndex < 0 ? "点选起始句和结束句" : "已选" + getSelectedLines().size() + "句";
		if (mediaDurationMs > 0) {
			// Whole seconds by integer division, e.g. 65300 ms gives 65.
			tip += "，音频时长" + mediaDurationMs / 1000 + "秒";
		}
		tipText.setText(tip);
	}

	private ArrayList<LyricLine> getSelectedLines() {
		ArrayList<LyricLine> selected = new ArrayList<>();
		for (LyricLine line : lyricLines) {
			if (line.isInRange) {
				selected.add(line);
			}
		}
		return selected;
	}

	private void useLyric() {
		// A start with no end still counts as a one-line selection.
		ArrayList<LyricLine> selected = getSelectedLines();
		if (selected.isEmpty()) {
			showToast("请先选择歌词");
			return;
		}
		Bundle data = new Bundle();
		// ArrayList is Serializable, which lets the selected lines go into the Bundle as one
		// value.
		data.putSerializable("lrc", selected);
		MessageEvent event = new MessageEvent(MessageEvent.SELECT_LRC);
		event.setData(data);
		EventBus.getDefault().post(event);
		finish();
	}
}
