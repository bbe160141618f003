// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout): told when the user pulls down
// to refresh. The app implements it under either name, onRefresh or a; each defaults to the other.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {

    default void onRefresh(RefreshLayout refreshLayout) {
        a(refreshLayout);
    }

    default void a(RefreshLayout refreshLayout) {
        onRefresh(refreshLayout);
    }
}
