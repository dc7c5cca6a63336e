// Stand-in for Firebase Performance's FirebasePerfOkHttpClient (com.google.firebase.perf.network), whose served
// release needs a newer androidx.core than this build can take: the calls BitmapDownloader and CoordinatesLoader
// make, handed on to OkHttp without performance tracing.
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {
    public static Response execute(Call call) throws IOException {
        return call.execute();
    }

    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
