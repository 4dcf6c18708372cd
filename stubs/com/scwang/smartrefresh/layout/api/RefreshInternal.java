// Stand-in for the refresh layout's header/footer base interface (1.x API as the app calls it).
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshInternal {
    View getView();

    /** Shows (true) or hides the refreshing / loading indicator. */
    void onStateChanged(boolean active);
}
