/*
 * Provides HTTP helpers for the app. post, get and upload each build an OkHttp request carrying
 * the shared headers from getHeaders and pass it to execute. execute builds a client with
 * 15-second timeouts and connection retry, runs the call synchronously on the calling thread, and
 * returns the trimmed body, or an empty string if the response is unsuccessful or an I/O error
 * occurs. makeServiceCall is a separate instance path that does a plain HttpURLConnection GET and
 * returns null on failure. isOnline checks connectivity on its own and is not called by the
 * request methods.
 */
package com.obdero.irctc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpHandler {

    /**
     * Used as the read, write and connect timeout in configureClient, so a stalled call can take
     * up to 15 seconds at each of those stages.
     */
    private static final int TIMEOUT_IN_SECOND = 15;
    private static final MediaType MEDIA_IMAGE = MediaType.parse("image/png");
    private static final MediaType MEDIA_JSON = MediaType.parse("application/json; charset=utf-8");

    private static final String TAG = HttpHandler.class.getSimpleName();
    /**
     * Both builders are shared static state that every request mutates and rebuilds, so the methods
     * that use them are synchronized.
     */
    private static Headers.Builder headersBuilder = new Headers.Builder();
    private static OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();

    /**
     * Returns true when the active network is connected or connecting. When there is no active
     * network (null) or it is down, the result depends only on whether the device model string
     * equals google_sdk.
     */
    public static boolean isOnline(@NonNull Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting())
            return true;
        return Build.MODEL.equals("google_sdk");
    }

    /**
     * The same settings are written into the shared builder on every call and a new client is
     * built for each request. Synchronized because the builder is static and shared.
     */
    private static synchronized OkHttpClient configureClient() {
        httpClientBuilder.readTimeout(TIMEOUT_IN_SECOND, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(TIMEOUT_IN_SECOND, TimeUnit.SECONDS);
        httpClientBuilder.connectTimeout(TIMEOUT_IN_SECOND, TimeUnit.SECONDS);
        httpClientBuilder.retryOnConnectionFailure(true);
        return httpClientBuilder.build();
    }

    /**
     * set replaces any earlier value for a name, so repeated calls on the shared builder never
     * pile up duplicate header entries. The Authorization value joins the key and a version string
     * with "::".
     */
    private static synchronized Headers getHeaders(@NonNull Context context) {
        headersBuilder.set("Accept", "application/json");
        headersBuilder.set("Content-Type", "application/json");
        headersBuilder.set("X-Requested-With", "XMLHttpRequest");
        headersBuilder.set("Authorization", "YOUR_API_KEY"+"::"+"4.3.7");
        return headersBuilder.build();
    }

    /**
     * Each map entry becomes a URL-encoded form field. For example, {"pnr":"123"} gives the body
     * pnr=123. A null map throws NullPointerException at keySet().
     */
    private static RequestBody getparam( HashMap<String, String> param) {
        FormBody.Builder formBuild = new FormBody.Builder();
        for (String key : param.keySet()) {
            formBuild.add(key, param.get(key));
        }
        return formBuild.build();
    }
    @NonNull
    public static String post(@NonNull Context context, @NonNull String urlPath,  HashMap<String, String> param) {
        Request request = new Request.Builder()
                .headers(getHeaders(context))
                .url(urlPath)
                .post(getparam(param))
                .build();
        return execute(context, request);
    }

    @NonNull
    public static String get(@NonNull Context context, @NonNull String urlPath) {
        Request request = new Request.Builder()
                .headers(getHeaders(context))
                .url(urlPath)
                .get()
                .build();
        return execute(context, request);
    }

    @NonNull
    public static String upload(@NonNull Context context, @NonNull String urlPath, String filePath, String fileName) {
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("photo", fileName, RequestBody.create(MEDIA_IMAGE, new File(filePath + fileName)))
                .build();

        Request request = new Request.Builder()
                .headers(getHeaders(context))
                .url(urlPath)
                .post(requestBody)
                .build();
        return execute(context, request);
    }

    @NonNull
    private static String execute(@NonNull Context context, @NonNull Request request) {
        // Stays empty on an unsuccessful status or a caught exception, so callers cannot tell a
        // failure from an empty body.
        String response = "";
        try {
            Response requestResponse = configureClient().newCall(request).execute();
            if (requestResponse.isSuccessful()) {
                // string() reads the whole body and closes the response.
                response = requestResponse.body().string().trim();
            } else {
                // Closing releases the connection when the body is not read.
                requestResponse.close();
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            Handler showToast = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                }
            };
            showToast.sendEmptyMessage(0);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            Handler showToast = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                }
            };
            showToast.sendEmptyMessage(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Returns null rather than an empty string on any failure. HttpURLConnection.getInputStream
     * throws IOException for error status codes, so those also end up as null.
     */
    public String makeServiceCall(String reqUrl) {
        String response = null;
        try {
            URL url = new URL(reqUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            InputStream in = new BufferedInputStream(conn.getInputStream());
            response = convertStreamToString(in);
        } catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException: " + e.getMessage());
        } catch (ProtocolException e) {
            Log.e(TAG, "ProtocolException: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
        return response;
    }

    /**
     * readLine strips line terminators, so lines are joined with no separator. For example, "a\nb"
     * becomes "ab". The text is decoded with the platform default charset. On a read error, the
     * text read so far is returned. The stream is always closed in finally.
     */
    private String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }
}
