// Stand-in for OkGo's base Request: runs the call on OkHttp and reports to the callback on the main thread.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;
import java.io.IOException;
import okhttp3.Call;

public abstract class Request<T, R extends Request> {
    protected final String url;

    protected Request(String url) {
        this.url = url;
    }

    /** onStart now, then onSuccess or onError and onFinish on the main thread. */
    public void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        callback.onStart(this);
        OkGo.client.newCall(new okhttp3.Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(null, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try (okhttp3.Response r = response) {
                    // Any status outside 200 to 299 goes to onError without calling
                    // convertResponse, whereas OkGo itself fails only 404 and codes of 500 and up,
                    // and passes others such as 401 to convertResponse.
                    if (!r.isSuccessful()) throw new IOException("HTTP " + r.code());
                    deliver(callback.convertResponse(r), null);
                } catch (Throwable e) {
                    deliver(null, e);
                }
            }

            private void deliver(T body, Throwable error) {
                main.post(() -> {
                    Response<T> result = new Response<>(body, error);
                    if (error == null) callback.onSuccess(result);
                    else callback.onError(result);
                    callback.onFinish();
                });
            }
        });
    }
}
