// Stand-in for the refresh layout's OnRefreshLoadMoreListener (1.x API as the app calls it).
package com.scwang.smartrefresh.layout.listener;

public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener {
}
