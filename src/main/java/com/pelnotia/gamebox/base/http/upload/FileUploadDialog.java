/*
 * Builds a multipart POST from an UploadRequest, sends it on a shared OkHttpClient and shows a
 * horizontal ProgressDialog that follows the bytes written. The upload starts in onCreate, so the
 * request must be set through newInstance before the fragment is shown. ProgressBody counts bytes
 * as okhttp writes them and posts progress to the main thread. When the call answers or fails,
 * finish dismisses the dialog on the main thread and then calls the UploadListener with the file
 * path as key.
 */
package com.pelnotia.gamebox.base.http.upload;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.pelnotia.gamebox.base.ActivityStack;
import com.pelnotia.gamebox.base.http.ApiResponse;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Sends an UploadRequest while showing its progress; the dialog closes when the upload ends.
 */
public class FileUploadDialog extends DialogFragment {
    /**
     * Every upload dialog shares this client: connecting may take 10 s, writing may stall 60 s and
     * waiting for the answer 30 s before the call fails with an IOException.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10L, TimeUnit.SECONDS)
            .writeTimeout(60L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .build();

    /**
     * okhttp callbacks and sink writes run on okhttp's worker threads, so all UI and listener work
     * is posted through this main-looper handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UploadRequest request;
    private UploadListener listener;
    private Call call;
    private ProgressDialog progressDialog;

    /**
     * The request is kept in a field, not in fragment arguments, and onCreate reads it.
     */
    public static FileUploadDialog newInstance(UploadRequest request) {
        FileUploadDialog dialog = new FileUploadDialog();
        dialog.request = request;
        return dialog;
    }

    public FileUploadDialog setUploadListener(UploadListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        // The top activity of ActivityStack must be a FragmentActivity, or the cast throws.
        FragmentActivity activity = (FragmentActivity) ActivityStack.getInstance().currentActivity();
        show(activity.getSupportFragmentManager(), "FileUploadDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is the progress bar itself, and a max of 100 makes setProgress take
        // percentages.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back does not dismiss it; the dialog goes away through finish once the call has ended.
        setCancelable(false);
        // The call == null check keeps a second onCreate on the same instance from sending the
        // file twice.
        if (request != null && call == null) startUpload();
    }

    /**
     * Cancelling makes okhttp report onFailure; that callback sees isCanceled and skips
     * onUploadError, but finish still dismisses the dialog.
     */
    public void cancelUpload() {
        if (call != null) call.cancel();
    }

    private void startUpload() {
        // The file path is also the key handed to every listener callback.
        final String key = request.filePath;
        File file = new File(request.filePath);
        // FORM gives multipart/form-data; the parts go in this order: params, then type, then the
        // file.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (request.params != null) {
            // A null value is sent as an empty field rather than left out.
            for (Map.Entry<String, String> entry : request.params.entrySet())
                body.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        if (request.type != null) body.addFormDataPart("type", request.type);
        // The file streams from disk as octet-stream under fieldName, or under "file" when none is
        // set, with file.getName() as the part's filename.
        body.addFormDataPart(request.fieldName != null ? request.fieldName : "file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));

        // Wrapping the built body in ProgressBody counts the bytes without changing what is sent.
        call = client.newCall(new Request.Builder().url(request.url).post(new ProgressBody(body.build(), key)).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call httpCall, final IOException e) {
                finish(new Runnable() {
                    @Override
                    public void run() {
                        // -99 stands for any IOException; a cancelled call only closes the dialog.
                        if (listener != null && !call.isCanceled()) listener.onUploadError(key, -99, e);
                    }
                });
            }

            @Override
            public void onResponse(Call httpCall, Response response) {
                // The ApiResponse is built on okhttp's thread before the post, and any status
                // code, 2xx or not, goes to onUploadResult.
                final ApiResponse apiResponse = new ApiResponse(response);
                finish(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onUploadResult(key, apiResponse);
                    }
                });
            }
        });
    }

    /**
     * Runs on the main thread in this order: dismiss first, then notify, so the listener runs
     * after the dialog is dismissed.
     */
    private void finish(final Runnable notify) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // getFragmentManager is null once the fragment is detached; AllowingStateLoss lets
                // dismissal go ahead after the activity has saved its state.
                if (getFragmentManager() != null) dismissAllowingStateLoss();
                notify.run();
            }
        });
    }

    /**
     * An inner class, so its counting sink can reach handler, progressDialog and listener of the
     * enclosing dialog.
     */
    private class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final String key;

        ProgressBody(RequestBody body, String key) {
            this.body = body;
            this.key = key;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            // The real length passes through, so okhttp can send a Content-Length and writeTo gets
            // the total it needs for percentages.
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            // ForwardingSink sees each chunk on its way to the network sink; Okio.buffer on top
            // hands chunks over in segment-sized batches, not byte by byte.
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    // Copied into a final local, so each posted runnable reports the count as it
                    // stood after that write.
                    final long current = written;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Percent is current * 100 / total in long arithmetic: 3 MB written of
                            // 12 MB gives 25. A total of 0 or -1 leaves the bar alone, but the
                            // listener still gets the raw counts.
                            if (progressDialog != null && total > 0)
                                progressDialog.setProgress((int) (current * 100 / total));
                            if (listener != null) listener.onUploadProgress(key, current, total);
                        }
                    });
                }
            });
            body.writeTo(counting);
            // Flushing pushes the last buffered bytes through the counter, so the final progress
            // reaches 100.
            counting.flush();
        }
    }
}
