/*
 * Searches hand-drawn elements by keyword and shows the results in a three-column staggered grid
 * with pull-to-refresh and pull-up paging, 100 items per page. A search can start from a keyboard
 * action, the search button or a tapped history entry. Each of these sets keyword, shows a
 * progress dialog and calls loadPage(0), whose subscriber passes the results to showElements.
 * Typed searches are also appended to a comma-separated history string in the search_history
 * preferences, and loadHistory reads that string into the input's dropdown. The screen closes when
 * an ELEMENT_SELECTED event arrives on the main thread.
 */
package com.dalmeren.handdraw;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.handdraw.adapter.ElementListAdapter;
import com.dalmeren.handdraw.data.Element;
import com.dalmeren.handdraw.data.ElementListResponse;
import com.dalmeren.music.adapter.SearchHistoryAdapter;
import com.dalmeren.request.ApiClient;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.ui.R;
import com.dalmeren.view.StaggeredDividerItemDecoration;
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

import rx.Subscriber;

//手绘素材搜索
public class ElementSearchActivity extends BaseActivity {
    AutoCompleteTextView searchInput;
    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    TextView emptyView;

    /**
     * The query sent with every page request; each search path sets it, and refresh and load-more
     * reuse it.
     */
    private String keyword;
    /**
     * Only read in this class. The search response carries no last-page flag, so this keeps its
     * default false and pull-up always requests the next page.
     */
    private boolean lastPage;
    private int currentPage = 0; //当前页码，从0开始
    /**
     * Passed to ElementListAdapter in initViews and edited in place by showElements.
     */
    private List<Element> elements = new ArrayList<>();
    /**
     * Keys are String.valueOf of element ids; filterNew fills the map and loadPage(0) clears it,
     * and the values are never read.
     */
    private HashMap<String, Element> loadedIds = new HashMap<>(); //所有已加载的Id

    private SearchHistoryAdapter historyAdapter;
    private ElementListAdapter adapter;

    /**
     * Reads the stored history and puts at most its first ten entries in the input's dropdown.
     * Because saveHistory appends, these are the oldest entries. Example: "cat,dog," splits into
     * [cat, dog], since split drops trailing empty strings; with nothing stored, split gives a
     * single empty entry.
     */
    private void loadHistory() {
        String histroyStr = activity.getSharedPreferences("search_history",
                Activity.MODE_PRIVATE).getString("handraw_history", "");
        String[] keys = histroyStr.split(",");
        // Example: 12 stored entries are cut to a 10-element copy of indexes 0 to 9.
        if (keys.length > 10) {
            String[] temp = new String[10];
            System.arraycopy(keys, 0, temp, 0, temp.length);
            keys = temp;
        }
        historyAdapter = new SearchHistoryAdapter(activity, keys);
        searchInput.setAdapter(historyAdapter);
    }

    /**
     * Appends the current input plus a comma to the stored string, but writes only when that
     * text-and-comma sequence is not already present, so a repeated search is not stored twice.
     * Example: history "cat," with input "dog" stores "cat,dog,", while input "cat" writes
     * nothing.
     */
    private void saveHistory() {
        String text = searchInput.getText().toString();
        SharedPreferences sharedPreferences = activity.getSharedPreferences("search_history",
                Activity.MODE_PRIVATE);
        String histroy = sharedPreferences.getString("handraw_history", "");
        StringBuilder builder = new StringBuilder(histroy);
        builder.append(text + ",");
        if (!histroy.contains(text + ",")) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("handraw_history", builder.toString());
            // commit writes the preference synchronously before returning.
            editor.commit();
        }
    }

    @Keep
    public static void start(Activity activity) {
        Intent intent = new Intent(activity,
                ElementSearchActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initViews() {
        setTitleBar("手绘素材", true);
        searchInput = findViewById(R.id.searchEdit);
        //下拉刷新
        refreshLayout = findViewById(R.id.smartRefreshView);
        recyclerView = findViewById(R.id.listView);
        emptyView = findViewById(R.id.empty);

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
                // Refresh repeats the current keyword, starting from page 0.
                loadPage(0);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (!lastPage) {
                    // Pull-up asks for the page after the one last shown.
                    loadPage(currentPage + 1);
                } else {
                    Toast.makeText(activity, "没有更多啦~", Toast.LENGTH_LONG).show();
                    // Finishing here stops the footer, since no request runs whose callbacks could
                    // finish it.
                    refreshLayout.finishLoadMore();
                }
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);

        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        // Items keep their columns until the listener below invalidates span assignments.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new StaggeredDividerItemDecoration(activity, 0.0f, 3));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                //滚动停止且第一项完全可见时重新分配列
                int[] indexs = new int[3];
                // One slot for each column of the three-span grid.
                layoutManager.findFirstCompletelyVisibleItemPositions(indexs);
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Only the first two columns are checked. Example: {0, 1, 2} at rest matches
                    // at i = 1 and triggers a re-layout of the spans.
                    for (int i = 0; i < 2; i++) {
                        if (indexs[i] == 1) {
                            layoutManager.invalidateSpanAssignments();
                            break;
                        }
                    }
                }
            }
        });

        adapter = new ElementListAdapter(this, elements);
        recyclerView.setAdapter(adapter);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action searches for the field's text as it stands and also saves
                // that text to history.
                keyword = v.getText().toString();
                refreshLayout.setEnableLoadMore(true);
                showProgressDialog("正在努力搜索中...");
                loadPage(0);
                saveHistory();
                // Only the search action hides the keyboard and returns true to consume the event;
                // other actions still search but return false so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏键盘
                    InputMethodManager methodManager = (InputMethodManager) searchInput.getContext()
                            .getSystemService(INPUT_METHOD_SERVICE);
                    methodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });
        //点击搜索按钮开始搜索
        findViewById(R.id.searchTv).setOnClickListener(ElementSearchActivity.this::onSearchClicked);
        //搜索历史记录点击后开始搜索
        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped history entry becomes both the keyword and the field text, with the
                // cursor moved to the end; it is not saved again because it already came from the
                // stored history.
                keyword = historyAdapter.getItem(position);
                searchInput.setText(keyword);
                searchInput.setSelection(searchInput.length());
                refreshLayout.setEnableLoadMore(true);
                showProgressDialog("正在努力搜索中...");
                loadPage(0);
            }
        });
        loadHistory();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_element_search);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent messageEvent) {
        // ELEMENT_SELECTED closes this screen; ElementSelectActivity subscribes to the same code
        // and returns the event's path as its result.
        if (messageEvent.getCode() == MessageEvent.ELEMENT_SELECTED) {
            Element element = (Element) messageEvent.getData().getSerializable("element");
            finish();
        }
    }

    /**
     * currentPage is set to the requested page when a response carries data, so page 0 replaces
     * the list through showElements and later pages are appended to it.
     */
    private void loadPage(int page) {
        if (page == 0) {
            // Resets duplicate tracking for a new search or a refresh.
            loadedIds.clear();
        }
        // Requests 100 items for the current keyword; unlike the category list, this response
        // holds a plain list of elements with no page wrapper.
        ObservableDecorator.decorate(ApiClient.getInstance().searchHandDrawImages(keyword, page, 100)).subscribe(new Subscriber<ElementListResponse>() {
            @Override
            public void onNext(ElementListResponse response) {
                // This local list shadows the field of the same name and reaches showElements as
                // newElements.
                List<Element> elements = response.getData();
                if (elements != null) {
                    currentPage = page;
                    showElements(elements);
                } else {
                    // A null list leaves currentPage and the shown results unchanged.
                    showToast("没搜到任何内容哦~");
                }
            }

            @Override
            public void onCompleted() {
                // Completion and error both end the dialog, the refresh and the load-more, so the
                // UI is released whichever way the request ends.
                dismissProgressDialog();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                dismissProgressDialog();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * 点击搜索
     */
    private void onSearchClicked(View view) {
        // Reads the field again; an empty query returns here, so nothing is loaded or saved.
        keyword = searchInput.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        refreshLayout.setEnableLoadMore(true);
        showProgressDialog("正在努力搜索中...");
        loadPage(0);
        saveHistory();
    }

    /**
     * Replaces the list on page 0 and appends the output of filterNew on later pages, then shows
     * either the results or the empty text.
     */
    private void showElements(List<Element> newElements) {
        if (newElements != null) {
            if (currentPage == 0) {
                elements.clear();
                elements.addAll(newElements);
            } else {
                elements.addAll(filterNew(newElements));
            }
            adapter.notifyDataSetChanged();
        }
        // When the list is empty the whole refresh layout is hidden, so pull gestures are
        // unavailable until a new search returns items.
        refreshLayout.setVisibility(elements.isEmpty() ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(elements.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the items whose id string is not yet in loadedIds and records each one as it goes;
     * null or empty input gives a new empty list. Example: with {"3"} recorded, input ids [3, 4]
     * return [4].
     */
    private List<Element> filterNew(List<Element> musicList) {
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
