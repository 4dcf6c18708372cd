// Stand-in for the refresh layout's DefaultRefreshFooterCreator (1.x API as the app calls it).
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshFooterCreator {
    RefreshFooter createFooter(Context context, RefreshLayout layout);
}
