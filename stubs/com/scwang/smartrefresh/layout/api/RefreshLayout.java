// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which the registry doesn't
// serve: the refresh layout as the app calls it, under both names it uses for some members.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    /** Ends a load-more and hides the footer. */
    void a();

    /** Ends a refresh and hides the header. */
    void b();

    /** Sets whether pulling up at the end of the content loads more. */
    void d(boolean enabled);

    /** Sets whether pulling down at the top of the content refreshes. */
    void f(boolean enabled);

    void setRefreshHeader(ClassicsHeader header);

    void setRefreshFooter(ClassicsFooter footer);

    void setOnRefreshListener(OnRefreshListener listener);

    void setOnLoadMoreListener(OnLoadMoreListener listener);

    /** Same as {@link #setRefreshHeader}. */
    void a(ClassicsHeader header);

    /** Same as {@link #setRefreshFooter}. */
    void a(ClassicsFooter footer);

    /** Same as {@link #setOnRefreshListener}. */
    void a(OnRefreshListener listener);

    /** Same as {@link #setOnLoadMoreListener}. */
    void a(OnLoadMoreListener listener);
}
