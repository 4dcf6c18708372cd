// Stand-in for the refresh layout's RefreshFooter interface (1.x API as the app calls it).
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
}
