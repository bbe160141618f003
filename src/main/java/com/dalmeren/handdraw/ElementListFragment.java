/*
 * Shows one category of hand-drawn elements as a three-column staggered grid with pull-to-refresh,
 * paging through the server 30 items at a time. The onCreate call and pull-down both request page
 * 0, and pull-up requests currentPage + 1 until the latest response said it was the last page.
 * Each response goes through loadPage's subscriber into showElements. On page 0 showElements
 * replaces the list; on later pages it appends only the items that filterNew finds new. The
 * elements list is shared state: it is passed to the adapter in initViews, edited in place, and
 * then refreshed with notifyDataSetChanged.
 */
package com.dalmeren.handdraw;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import com.dalmeren.common.LazyFragment;
import com.dalmeren.component.EmptyStateHolder;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.handdraw.adapter.ElementListAdapter;
import com.dalmeren.handdraw.data.Element;
import com.dalmeren.handdraw.data.ElementPage;
import com.dalmeren.handdraw.data.ElementPageResponse;
import com.dalmeren.request.ApiClient;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.ui.R;
import com.dalmeren.view.StaggeredDividerItemDecoration;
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

public class ElementListFragment extends LazyFragment {
    RefreshLayout refreshLayout;
    RecyclerView recyclerView;

    /**
     * The same list object is handed to ElementListAdapter in initViews, so edit it in place
     * rather than reassigning it, or the grid will not see the changes.
     */
    private ArrayList<Element> elements = new ArrayList<>();
    /**
     * Keys are String.valueOf of the ids of elements appended by filterNew since the last page-0
     * load; the values are never read in this class.
     */
    private HashMap<String, Element> loadedIds = new HashMap<>();
    private ElementListAdapter adapter;
    private View emptyView;
    /**
     * Updated only when a response carries data, and showElements reads it to choose between
     * replacing and appending.
     */
    private int currentPage = 0; //当前页码，从0开始
    /**
     * Copied from ElementPage.isLast() of the latest response with data; while it is true, pull-up
     * shows a toast instead of sending a request.
     */
    private boolean lastPage;
    /**
     * Set for each tab by ElementSelectActivity.setupTabs and sent as the category filter with
     * every page request.
     */
    private String categoryId;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_element_list;
    }

    @Override
    protected void initViews(View rootView) {
        refreshLayout = rootView.findViewById(R.id.smartRefreshView);
        recyclerView = rootView.findViewById(R.id.listView);

        ClassicsHeader header = new ClassicsHeader(activity);
        header.setPrimaryColor(getResources().getColor(R.color.colora2acc1));
        header.setAccentColor(getResources().getColor(R.color.white));
        ClassicsFooter footer = new ClassicsFooter(activity);
        footer.setPrimaryColor(getResources().getColor(R.color.colora2acc1));
        footer.setAccentColor(getResources().getColor(R.color.white));
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setRefreshFooter(footer);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadPage(0);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Pages are requested in order: the next request is always the page after the one
                // last shown.
                if (!lastPage) {
                    loadPage(currentPage + 1);
                } else {
                    Toast.makeText(activity, "没有更多啦~", Toast.LENGTH_LONG).show();
                    // Without this the footer would keep spinning, because no request is made
                    // whose callbacks could finish it.
                    refreshLayout.finishLoadMore();
                }
            }
        });
        recyclerView.setHasFixedSize(true);
        // With no item animator, notifyDataSetChanged redraws the grid without change animations.
        recyclerView.setItemAnimator(null);

        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE stops the manager from moving items to close column gaps on its own;
        // the scroll listener below asks for reassignment instead.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new StaggeredDividerItemDecoration(activity, 0.0f, 3));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                //滚动停止且第一项完全可见时重新分配列
                int[] indexs = new int[3];
                // The array length matches the span count of 3, giving one first-fully-visible
                // position per column.
                layoutManager.findFirstCompletelyVisibleItemPositions(indexs);
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Only the first two columns are checked. Example: positions {0, 1, 2} at rest
                    // match at i = 1, so span assignments are invalidated and the grid re-lays out
                    // its columns.
                    for (int i = 0; i < 2; i++) {
                        if (indexs[i] == 1) {
                            layoutManager.invalidateSpanAssignments();
                            break;
                        }
                    }
                }
            }
        });

        adapter = new ElementListAdapter(getActivity(), elements);
        recyclerView.setAdapter(adapter);

        // EmptyStateHolder builds its empty view from rootView; showElements toggles that view's
        // visibility after every response that has data.
        emptyView = new EmptyStateHolder(rootView)
                .setIcon(R.drawable.common_none)
                .setMessage("暂无素材~")
                .getEmptyView();
    }

    @Override
    protected void loadData() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent messageEvent) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The onCompleted or onError callback in loadPage dismisses this dialog.
        activity.showProgressDialog("加载中...");
        loadPage(0);
    }

    private void showElements(List<Element> newElements) {
        // A null list leaves the items untouched, but the empty view is still updated below.
        if (newElements != null) {
            if (currentPage == 0) {
                elements.clear();
                elements.addAll(newElements);
            } else {
                elements.addAll(filterNew(newElements));
            }
            adapter.notifyDataSetChanged();
        }
        emptyView.setVisibility(elements.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void loadPage(int page) {
        if (page == 0) {
            // Loading a fresh first page resets duplicate tracking, so items appended after a
            // refresh are compared only with pages loaded since then.
            loadedIds.clear();
        }
        // Requests page number page of this category with 30 items per page; ObservableDecorator
        // wraps the call before the subscriber is attached.
        ObservableDecorator.decorate(ApiClient.getInstance().getHandDrawImages(
                getCategoryId(), page, 30)).subscribe(new Subscriber<ElementPageResponse>() {
            @Override
            public void onNext(ElementPageResponse response) {
                ElementPage elementPage = response.getData();
                if (elementPage != null) {
                    lastPage = elementPage.isLast();
                    // currentPage must be set before showElements runs, because showElements reads
                    // it to decide between replacing and appending.
                    currentPage = page;
                    showElements(elementPage.getContent());
                } else {
                    // A response without data leaves currentPage, lastPage and the list unchanged.
                    showToast("没搜到任何内容哦~");
                }
            }

            @Override
            public void onCompleted() {
                // onCompleted and onError both dismiss the dialog and end both refresh and
                // load-more, so the spinner stops no matter which gesture started the request.
                activity.dismissProgressDialog();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                activity.dismissProgressDialog();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    private List<Element> filterNew(List<Element> musicList) {
        // Null or empty input returns a new empty list. Example: with "5" already recorded, ids
        // [5, 7, 7] give [7] and record "7"; within one batch only the first of any duplicates is
        // kept.
        if (musicList != null && !musicList.isEmpty()) {
            List<Element> newMusicList = new ArrayList<>();
            for (Element item : musicList) {
                if (!loadedIds.containsKey(String.valueOf(item.getId()))) {
                    loadedIds.put(String.valueOf(item.getId()), item);
                    newMusicList.add(item);
                }
            }
            return newMusicList;
        } else {
            return new ArrayList<>();
        }
    }

}
