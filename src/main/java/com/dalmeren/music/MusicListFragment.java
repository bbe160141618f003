/*
 * Shows one remote music list, paged from the search API with this fragment's title as the
 * keyword. loadPage asks for a page of 15 items. onNext turns each MusicEntry into a Music and
 * records currentPage and lastPage. showMusics then either replaces musicList (page 0) or appends
 * only entries whose ids filterNewMusic has not yet seen in musicIdMap. Pull-to-refresh restarts
 * at page 0, and load-more asks for currentPage + 1 until the server reports the last page.
 * Playback stops and the adapter selection is cleared when the list is refreshed or paused, and
 * when it is hidden or its view destroyed.
 */
package com.dalmeren.music;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.dalmeren.common.LazyFragment;
import com.dalmeren.component.EmptyStateHolder;
import com.dalmeren.component.player.AudioPlayerManager;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.music.adapter.MusicListAdapter;
import com.dalmeren.music.entity.Music;
import com.dalmeren.music.entity.MusicListData;
import com.dalmeren.music.entity.MusicListResult;
import com.dalmeren.music.entity.MusicEntry;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.ApiClient;
import com.dalmeren.ui.R;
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

import rx.Subscriber;

public class MusicListFragment extends LazyFragment {
    RefreshLayout refreshLayout;
    ListView listView;

    private MusicListAdapter adapter;
    private ArrayList<Music> musicList = new ArrayList<>();
    /**
     * Ids already appended by filterNewMusic; cleared whenever page 0 is requested, so a refresh
     * starts with no remembered ids.
     */
    private HashMap<String, Music> musicIdMap = new HashMap<>();
    private View emptyView;

    /**
     * Index of the last page whose data arrived; it is set only in onNext, so after a failed
     * request load-more asks for the same next page again.
     */
    private int currentPage = 0;
    private boolean lastPage;//没有下一页了

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_music_list;
    }

    @Override
    protected void initViews(View view) {
        refreshLayout = view.findViewById(R.id.smartRefreshView);
        listView = view.findViewById(R.id.listView);
        adapter = new MusicListAdapter(getActivity(), musicList);
        adapter.setSourceType(0);
        // The editable flag is read straight from getArguments(), so this fragment expects
        // arguments to be set before its views are built.
        adapter.setNotifyEnabled(getArguments().getBoolean("editable", false));

        //下拉刷新
        ClassicsHeader header = new ClassicsHeader(activity);
        header.setPrimaryColor(getResources().getColor(R.color.colora2acc1));
        header.setAccentColor(getResources().getColor(R.color.white));
        //上拉加载
        ClassicsFooter footer = new ClassicsFooter(activity);
        footer.setPrimaryColor(getResources().getColor(R.color.colora2acc1));
        footer.setAccentColor(getResources().getColor(R.color.white));
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setRefreshFooter(footer);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Playback and selection are dropped before the list is replaced, so no
                // highlighted row or running sound points at an item that may disappear.
                if (adapter != null) adapter.clearSelection();
                AudioPlayerManager.getInstance().stop();
                loadPage(0);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // No request is sent once the server has reported the last page, so finishLoadMore
                // must be called here to end the footer's loading state.
                if (lastPage) {
                    Toast.makeText(activity, "没有更多啦~", Toast.LENGTH_LONG).show();
                    refreshLayout.finishLoadMore();
                } else {
                    loadPage(currentPage + 1);
                }
            }
        });
        listView.setAdapter(adapter);

        //空提示布局
        emptyView = new EmptyStateHolder(view)
                .setIcon(R.drawable.music_empty)
                .setMessage("暂无音乐~")
                .getEmptyView();
        listView.setEmptyView(emptyView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog opened here is closed by onCompleted or onError of this first request.
        activity.showProgressDialog("音乐加载中...");
        loadPage(0);
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onDestroyView() {
        AudioPlayerManager.getInstance().stop();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (adapter != null) adapter.clearSelection();
        AudioPlayerManager.getInstance().stop();
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {//用户不可见即切换到别的view的时候取消
            if (adapter != null) adapter.clearSelection();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent event) {
    }

    /**
     * Page 0 replaces the whole list, while later pages append only unseen ids. A null list leaves
     * the data untouched but still sets the empty view from the current contents.
     */
    private void showMusics(List<Music> music) {
        if (music != null) {
            if (currentPage == 0) {
                musicList.clear();
                musicList.addAll(music);
            } else {
                musicList.addAll(filterNewMusic(music));
            }
            adapter.notifyDataSetChanged();
        }
        //空提示布局
        emptyView.setVisibility(musicList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void loadPage(final int page) {
        if (page == 0) musicIdMap.clear();
        ObservableDecorator.decorate(ApiClient.getInstance().searchMusic(getTitle(), page, 15))
                .subscribe(new Subscriber<MusicListResult>() {
                    // Both terminal callbacks end the refresh and the load-more states together,
                    // because the subscriber does not track which gesture started the request.
                    @Override
                    public void onCompleted() {
                        activity.dismissProgressDialog();
                        refreshLayout.finishRefresh();//结束刷新
                        refreshLayout.finishLoadMore();//结束加载
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        activity.dismissProgressDialog();
                        refreshLayout.finishRefresh();//结束刷新
                        refreshLayout.finishLoadMore();//结束加载
                    }

                    @Override
                    public void onNext(MusicListResult musicListResult) {
                        MusicListData data = musicListResult.getData();
                        if (data != null) {
                            // currentPage must be set before showMusics, which chooses between
                            // replace and append by checking it. For example, a load-more for page
                            // 2 sets currentPage to 2, so the new items are filtered and appended.
                            lastPage = data.isLast();
                            currentPage = page;
                            List<Music> musics = new ArrayList<>();
                            List<MusicEntry> content = data.getContent();
                            if (content != null) {
                                for (MusicEntry musicEntry : content) {
                                    Music music = new Music();
                                    // The numeric server id is stored as a string, and
                                    // filterNewMusic compares these strings.
                                    music.setId(String.valueOf(musicEntry.getId()));
                                    music.setName(musicEntry.getTitle());
                                    music.setAuthor(musicEntry.getSinger());
                                    music.setCover(musicEntry.getCover());
                                    music.setUrl(musicEntry.getDownloadUrl());
                                    music.setLyric(musicEntry.getLyric());
                                    musics.add(music);
                                }
                            }
                            showMusics(musics);
                        } else {
                            // A response without data leaves currentPage, lastPage and the list
                            // unchanged.
                            showToast("没搜到任何内容哦~");
                        }
                    }
                });
    }

    /**
     * Returns the items whose id is not yet in musicIdMap, registering each one as it goes, so
     * duplicates inside one batch are dropped too. For example, ids [5, 7, 5] with 7 already known
     * yield only the first 5.
     */
    private List<Music> filterNewMusic(List<Music> musics) {
        if (musics == null || musics.isEmpty()) {
            return new ArrayList<>();
        }
        List<Music> newMusic = new ArrayList<>();
        for (Music item : musics) {
            if (!musicIdMap.containsKey(item.getId())) {
                musicIdMap.put(item.getId(), item);
                newMusic.add(item);
            }
        }
        return newMusic;
    }
}
