/*
 * Lets the user search songs by keyword and hands a chosen song back to the screen that opened it.
 * A search starts from the editor action, the search button or a picked history entry. Each path
 * sets keyword, shows a progress dialog and calls requestSearch(0), which calls
 * ApiClient.searchLrc, turns each SongItem into a Music and passes the list to showMusics.
 * showMusics merges the results into musics through filterNewMusics, which drops ids already in
 * musicById, so those two collections must be cleared together for a fresh search. A chosen song
 * arrives as a MessageEvent, either directly or through the clip dialog, and finishWithMusic
 * returns it as the activity result.
 */
package com.dalmeren.music;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.component.player.AudioPlayerManager;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.music.adapter.MusicListAdapter;
import com.dalmeren.music.adapter.SearchHistoryAdapter;
import com.dalmeren.music.entity.Music;
import com.dalmeren.music.entity.SongListResponse;
import com.dalmeren.request.ApiClient;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.text.view.ClipMusicDialog;
import com.dalmeren.ui.R;
import com.dalmeren.util.ResUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;

/**
 * 在线音：搜索操作
 */
public class MusicSearchActivity extends BaseActivity {

	/**
	 * Last search text; requestSearch reads it rather than taking a parameter, so every search
	 * path sets it before calling.
	 */
	private String keyword;
	/**
	 * Page of the results now shown; it changes only when an answer arrives, and while it is 0
	 * showMusics replaces the list instead of appending.
	 */
	private int page = 0;
	/**
	 * Set when an answer arrives: searchLrc takes no page, so one answer holds every result and
	 * load-more has nothing further to ask for.
	 */
	private boolean noMoreData;
	private SearchHistoryAdapter historyAdapter;
	private MusicListAdapter musicAdapter;
	/**
	 * Backing list of musicAdapter; showMusics changes it in place, and the adapter sees the
	 * change after notifyDataSetChanged.
	 */
	private List<Music> musics = new ArrayList<>();
	/**
	 * Id of every song in musics; requestSearch(0) clears it so that a new search can show songs
	 * an earlier one already showed.
	 */
	private HashMap<String, Music> musicById = new HashMap<>();
	
	AutoCompleteTextView searchInput;
	SmartRefreshLayout refreshLayout;
	ListView resultList;
	private TextView tipView;
	
	
	/**
	 * Appends the current input plus a comma to the comma-separated "history" preference, skipping
	 * it when "keyword," already occurs there; e.g. history "a,b," with input "b" stays as is,
	 * while input "c" makes it "a,b,c,".
	 */
	private void saveSearchHistory(){
		String keyword = searchInput.getText().toString();
		SharedPreferences sharedPreferences = activity.getSharedPreferences("search_history", Context.MODE_PRIVATE);
		String history = sharedPreferences.getString("history", "");
		StringBuilder sb = new StringBuilder(history).append(keyword+",");
		if(!history.contains(keyword + ",")){	// 如果历史记录中已包含，就不需要保存
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("history", sb.toString());
			editor.commit();
		}
	}
	
	/**
	 * Opens this screen for a result under MUSIC_SEARCH_REQUEST_CODE, the code
	 * MusicSelectActivity.onActivityResult accepts; editable is read in initViews and passed to
	 * the list adapter.
	 */
	public static void start(Activity activity, boolean editable){
		Intent intent = new Intent(activity, MusicSearchActivity.class);
		intent.putExtra("editable", editable);
		activity.startActivityForResult(intent, MusicSelectActivity.MUSIC_SEARCH_REQUEST_CODE);
	}

	@Override
	protected void initViews() {
		setTitleBar("搜索音乐", true);
		searchInput = findViewById(R.id.searchEdit);
		refreshLayout = findViewById(R.id.smartRefreshView);
		resultList = findViewById(R.id.listView);
		tipView = findViewById(R.id.tipText);

		// Colours the last 15 characters of the tip text and makes them clickable, so the string
		// resource must be at least 15 characters long for setSpan to accept the range.
		String text = ResUtils.getString(R.string.search_song_tip);
		SpannableString ss = new SpannableString(text);
		ss.setSpan(new ForegroundColorSpan(Color.BLUE), text.length() - 15, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ContactQqSpan(), text.length() - 15, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tipView.setText(ss);
		// Without LinkMovementMethod the TextView would not route taps to ContactQqSpan.onClick.
		tipView.setMovementMethod(LinkMovementMethod.getInstance());

		musicAdapter = new MusicListAdapter(MusicSearchActivity.this, musics);
		musicAdapter.setSourceType(2);
		// The editable extra from start(), false when absent, is passed to the adapter.
		musicAdapter.setNotifyEnabled(getIntent().getBooleanExtra("editable", false));

		ClassicsHeader mClassicsHeader = new ClassicsHeader(activity);
		mClassicsHeader.setPrimaryColor(getResources().getColor(R.color.colora2acc1));
		mClassicsHeader.setAccentColor(getResources().getColor(R.color.white));

		ClassicsFooter mClassicsFooter = new ClassicsFooter(activity);
		mClassicsFooter.setPrimaryColor(getResources().getColor(R.color.colora2acc1));
		mClassicsFooter.setAccentColor(getResources().getColor(R.color.white));

		refreshLayout.setRefreshHeader(mClassicsHeader);
		refreshLayout.setRefreshFooter(mClassicsFooter);
		// Pull-to-refresh is switched off just below, so this listener stays idle while that
		// holds; when it runs it clears the selection, stops playback and reloads from page 0.
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			public void onRefresh(RefreshLayout refreshlayout) {
				if(musicAdapter != null){
					musicAdapter.clearSelection(); // 取消列表项的选中效果
				}
				AudioPlayerManager.getInstance().stop();
				requestSearch(0);
			}
		});
		refreshLayout.setEnableRefresh(false);	// 不启用下拉刷新
		// Every non-null answer sets noMoreData, so after any result a load-more only shows a
		// toast; finishLoadMore is called there because no request will end the footer animation.
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshlayout) {
				if(!noMoreData) {
					requestSearch(page + 1);
				} else{
					Toast.makeText(activity, "没有更多啦~", Toast.LENGTH_LONG).show();
					refreshlayout.finishLoadMore();
				}
			}
		});

		resultList.setAdapter(musicAdapter);

		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Fires for any editor action and, unlike onSearchClick, does not skip empty text,
				// so an empty keyword is still searched and saved; only IME_ACTION_SEARCH hides
				// the keyboard and consumes the event.
				keyword = v.getText().toString();
				tipView.setVisibility(View.GONE);
				refreshLayout.setEnableLoadMore(true);
				showProgressDialog("正在努力搜索中...");
				requestSearch(0); 	// 从第一页开始搜索
				saveSearchHistory();
				
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
		                    InputMethodManager.HIDE_NOT_ALWAYS);
		            return true;
				}else{
					return false;
				}
			}
		});
		findViewById(R.id.searchTv).setOnClickListener(v -> {
			onSearchClick(v);
		});

		searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a history entry searches at once but does not call saveSearchHistory,
				// because the entry was read from the saved history.
				keyword = historyAdapter.getItem(position);
				searchInput.setText(keyword);
				searchInput.setSelection(searchInput.length());   // 光标移动最后
				tipView.setVisibility(View.GONE);
				refreshLayout.setEnableLoadMore(true);
				showProgressDialog("正在努力搜索中...");
				requestSearch(0); 	// 从第一页开始搜索
			}
		});

		// History is read only here, so keywords saved during this visit appear in the dropdown
		// only after the screen is opened again.
		loadSearchHistory();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_search);
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AudioPlayerManager.getInstance().release();
	}
	
	/**
	 * MUSIC_SEARCH_SELECTED finishes with the song; MUSIC_SEARCH_CUT stops playback and opens
	 * ClipMusicDialog, whose clicked view carries the Music to return in its tag.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNotifyEvent(MessageEvent event){
		if(event.getCode() == MessageEvent.MUSIC_SEARCH_SELECTED){
			Music music = (Music) event.getData().getSerializable("music");
			finishWithMusic(music);
		}else if(event.getCode() == MessageEvent.MUSIC_SEARCH_CUT){
			AudioPlayerManager.getInstance().stop();
			Music music = (Music) event.getData().getSerializable("music");
			if(music != null) {
				ClipMusicDialog dialog = new ClipMusicDialog(MusicSearchActivity.this, music);
				dialog.setOnClickListener(v -> {
					onMusicCardClick(v);
				});
				dialog.show();
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AudioPlayerManager.getInstance().pause();
	}

	/**
	 * Keeps the first 10 entries, which are the oldest because saveSearchHistory appends at the
	 * end; e.g. 12 saved keywords show entries 1 to 10. An empty preference yields one empty
	 * entry, since "".split(",") returns [""].
	 */
	private void loadSearchHistory() {
		SharedPreferences pref = activity.getSharedPreferences("search_history", Context.MODE_PRIVATE);
		String history = pref.getString("history", "");
		String[] str_history = (history.split(","));
		int history_len = 10;   // 显示的历史记录条数
		if(str_history.length > history_len){
			String[] temp = new String[history_len];
			System.arraycopy(str_history, 0, temp, 0, history_len);
			str_history = temp;
		}
		historyAdapter = new SearchHistoryAdapter(activity, str_history);
		searchInput.setAdapter(historyAdapter);
	}

	public void resetAdapter(){
		if(musicAdapter != null) {
			musicAdapter.clearSelection();
		}
	}

	private void onMusicCardClick(View v){
		Music music = (Music) v.getTag();
		finishWithMusic(music);
	}
	
	/**
	 * A null music still finishes but sets no result, so the caller sees RESULT_CANCELED unless a
	 * result was set earlier.
	 */
	private void finishWithMusic(Music music){
		if(music != null){
			Intent intent = new Intent();
			intent.putExtra("music", music);
			setResult(Activity.RESULT_OK, intent);
		}
		finish();
	}
	
	/**
	 * Relies on onNext having already updated page: at page 0 musics is emptied first, otherwise
	 * new songs are appended. An empty list hides the results and shows the tip view again.
	 */
	private void showMusics(List<Music> musicList){
		resetAdapter();
		if(page == 0){
			musics.clear();
		}
		if(musicList != null) {
			if(page == 0) {
				musics.addAll(filterNewMusics(musicList));
			}else{
				List<Music> newMusics = filterNewMusics(musicList);
				musics.addAll(newMusics);
			}
		}
		musicAdapter.notifyDataSetChanged();
		if(musics.size() == 0) {
			refreshLayout.setVisibility(View.GONE);
			tipView.setVisibility(View.VISIBLE);
		}else{
			refreshLayout.setVisibility(View.VISIBLE);
			tipView.setVisibility(View.GONE);
		}
	}

	private void onSearchClick(View v) {
		keyword = searchInput.getText().toString();
		if(TextUtils.isEmpty(keyword)) {
			return;
		}
		tipView.setVisibility(View.GONE);
		refreshLayout.setEnableLoadMore(true);
		showProgressDialog("正在努力搜索中...");
		requestSearch(0); 	// 从第一页开始搜索
		saveSearchHistory();
	}

	/**
	 * Keeps input order and drops songs whose id is already known, including repeats within the
	 * same answer; e.g. ids [a, b, a] with an empty map give [a, b]. HashMap allows one null key,
	 * so only the first song with a null id is kept.
	 */
	private List<Music> filterNewMusics(List<Music> musicList) {
		if(musicList == null || musicList.isEmpty()){
			return new ArrayList<>();
		}
		List<Music> newMusics = new ArrayList<>();
		for(Music music: musicList){
			if(!musicById.containsKey(music.getId())){
				musicById.put(music.getId(), music);
				newMusics.add(music);
			}
		}
		return newMusics;
	}

	/**
	 * searchLrc takes only the keyword, so every page repeats the same query, and filterNewMusics
	 * is what stops a repeated answer from doubling the list. Clearing musicById before the call
	 * means a failed fresh search still starts from an empty map.
	 */
	private void requestSearch(int pageNo) {
		if(pageNo == 0){
			musicById.clear();
		}
		Observable<SongListResponse> observable = ApiClient.getInstance().searchLrc(keyword);
		ObservableDecorator.decorate(observable).subscribe(new Subscriber<SongListResponse>() {
			@Override
			public void onCompleted() {
				// An observable ends with either onCompleted or onError, so both handlers end the
				// header and footer animations and dismiss the progress dialog.
				refreshLayout.finishRefresh(); // 刷新成功
				refreshLayout.finishLoadMore();
				dismissProgressDialog();
			}

			@Override
			public void onError(Throwable e) {
				// With page still 0 this clears the list and shows the tip; after a later page the
				// shown list stays.
				showMusics(new ArrayList<>());
				refreshLayout.finishRefresh(); // 刷新失败
				refreshLayout.finishLoadMore();
				dismissProgressDialog();
			}

			@Override
			public void onNext(SongListResponse listResponse) {
				if(listResponse != null) {
					page = pageNo;
					noMoreData = true;
					List<Music> musicList = new ArrayList<>();
					List<SongListResponse.SongItem> songs = listResponse.songs;
					if(songs != null && !songs.isEmpty()) {
						for(SongListResponse.SongItem item : songs){
							Music music = new Music();
							music.setId(item.songId);
							music.setName(item.title);
							music.setUrl(item.url);
							music.setLyric(item.lyric);
							music.setAuthor(item.author);
							music.setCover(item.cover);
							musicList.add(music);
						}
					}
					showMusics(musicList);
				}else{
					showMusics(new ArrayList<>());
				}
			}
		});
	}

	/**
	 * Click target on the tail of the tip text that copies a fixed contact number to the clipboard
	 * and shows a toast. updateDrawState is left empty, so the span adds no underline or link
	 * colour and the ForegroundColorSpan's blue shows.
	 */
	private class ContactQqSpan extends ClickableSpan {
		public ContactQqSpan(){
			super();
		}

		@Override
		public void onClick(View view) {
			try {
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText("123456789");
				showToast("客服QQ已复制");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// 不应用默认的链接样式
		}
	}
}
