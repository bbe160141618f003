// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout): told when the user pulls up to
// load more. The app implements it under either name, onLoadMore or b; each defaults to the other.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {

    default void onLoadMore(RefreshLayout refreshLayout) {
        b(refreshLayout);
    }

    default void b(RefreshLayout refreshLayout) {
        onLoadMore(refreshLayout);
    }
}
