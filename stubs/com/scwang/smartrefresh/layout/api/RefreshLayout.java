// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which the registry doesn't
// serve: the refresh layout as the app calls it.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Returns void here; the library returns RefreshLayout for chaining.
 */
public interface RefreshLayout {

    /** Ends a load-more and hides the footer. */
    void finishLoadMore();

    /** Ends a refresh and hides the header. */
    void finishRefresh();

    /** Sets whether pulling up at the end of the content loads more. */
    void setEnableLoadMore(boolean enabled);

    /** Sets whether pulling down at the top of the content refreshes. */
    void setEnableRefresh(boolean enabled);

    void setRefreshHeader(ClassicsHeader header);

    void setRefreshFooter(ClassicsFooter footer);

    void setOnRefreshListener(OnRefreshListener listener);

    void setOnLoadMoreListener(OnLoadMoreListener listener);
}
