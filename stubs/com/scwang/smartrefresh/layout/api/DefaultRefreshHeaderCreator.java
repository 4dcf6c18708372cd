// Stand-in for the refresh layout's DefaultRefreshHeaderCreator (1.x API as the app calls it).
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshHeaderCreator {
    RefreshHeader createHeader(Context context, RefreshLayout layout);
}
