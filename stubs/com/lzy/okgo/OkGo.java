// Stand-in for the OkGo 3.x HTTP library: GET requests over the served OkHttp.
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;
import okhttp3.OkHttpClient;

public final class OkGo {
    public static final OkHttpClient client = new OkHttpClient();

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }
}
