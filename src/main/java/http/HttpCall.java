/*
 * Wraps an OkHttp Call and exposes only asynchronous sending and cancellation.
 */
package http;

import okhttp3.Call;
import okhttp3.Callback;

/**
 * The call a request makes, handed to every HttpRequest callback.
 */
public class HttpCall {
    private final Call call;

    public HttpCall(Call call) {
        this.call = call;
    }

    /**
     * OkHttp runs the callback on its own worker thread, and a Call can be enqueued only once.
     */
    public void enqueue(Callback callback) {
        call.enqueue(callback);
    }

    public void cancel() {
        call.cancel();
    }

    public boolean isCanceled() {
        return call.isCanceled();
    }
}
