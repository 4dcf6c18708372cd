// Stand-in for the refresh layout's RefreshHeader interface (1.x API as the app calls it).
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader extends RefreshInternal {
}
