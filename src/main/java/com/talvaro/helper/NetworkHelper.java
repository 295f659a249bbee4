/*
 * Loads images into views through Picasso, and sends HTTP requests through OkHttp with optional
 * signing headers. Each send method checks connectivity, builds a GET, form POST or form PUT
 * request, and enqueues it on a new client; createCallback calls onStart at once and later posts
 * onSuccess or onError to a Handler on the calling thread. Signed requests carry a device id, a
 * timestamp and a RequestSigner signature, and ask for gzip, which readResponseBody decompresses
 * itself. When a response class is given, replies are parsed with Gson and succeed only when
 * resultCode is 1. executeBodyRequest is the blocking variant.
 */
package com.talvaro.helper;

import okhttp3.Response;
import okhttp3.Request;
import okhttp3.RequestBody;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.talvaro.TalvaRoApplication;
import com.talvaro.R;
import com.talvaro.api.response.BaseResponse;
import com.talvaro.security.RequestSigner;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

public class NetworkHelper {
    public static void loadImage(Context context, String imageUrl, ImageView imageView) {
        // A placeholder id of 0 means no placeholder is used.
        loadImageWithPlaceholder(context, imageUrl, imageView, 0);
    }

    public static void loadImageWithPlaceholder(Context context, String imageUrl, ImageView imageView, int placeholderId) {
        loadImageWithCallback(context, imageUrl, imageView, placeholderId, null);
    }

    public static void loadImageWithCallback(Context context, String imageUrl, ImageView imageView, int placeholderId, Callback callback) {
        // A null or empty URL skips Picasso: the view gets the placeholder only when placeholderId
        // is positive, and otherwise keeps its current image.
        if (imageUrl != null && imageUrl.length() != 0) {
            // With a URL, a positive id is shown while loading; 0 or a negative id calls
            // noPlaceholder instead.
            if (placeholderId > 0) {
                if (callback != null) {
                    Picasso.with(context).load(imageUrl).placeholder(placeholderId).into(imageView, callback);
                } else {
                    Picasso.with(context).load(imageUrl).placeholder(placeholderId).into(imageView);
                }
            } else {
                if (callback != null) {
                    Picasso.with(context).load(imageUrl).noPlaceholder().into(imageView, callback);
                } else {
                    Picasso.with(context).load(imageUrl).noPlaceholder().into(imageView);
                }
            }
        } else {
            if (placeholderId > 0) {
                imageView.setImageResource(placeholderId);
            }
        }
    }

    /**
     * onStart runs at once on the calling thread; onSuccess and onError are posted later.
     * errorCode is -1 for no network or a transport failure, the server's resultCode for a
     * rejected reply, and response.code() for unreadable bodies.
     */
    public interface ResponseCallback {
        public void onStart();

        /**
         * response is null when the request had no response class; jsonResult is the raw,
         * non-empty body in both cases.
         */
        public void onSuccess(BaseResponse response, String jsonResult);

        public void onError(String message, int errorCode);
    }

    /**
     * Each base URL joins the server domain stored in AppPreferences with a fixed path, read at
     * call time, so a changed domain applies to the next request built from it.
     */
    protected static String getApiUrl() {
        return AppPreferences.getInstance(TalvaRoApplication.appContext).getServerDomain() + "/ISSAPI";
    }

    protected static String getMsiUrl() {
        return AppPreferences.getInstance(TalvaRoApplication.appContext).getServerDomain() + "/ISSMSI";
    }

    protected static String getIbxUrl() {
        return AppPreferences.getInstance(TalvaRoApplication.appContext).getServerDomain() + "/ISSIBX";
    }

    protected static String getAaiUrl() {
        return AppPreferences.getInstance(TalvaRoApplication.appContext).getServerDomain() + "/ISSAAI";
    }

    /**
     * Must be called on a thread with a Looper, such as the main thread, since new Handler() binds
     * to the current thread and every onSuccess and onError is posted there; onStart runs here,
     * before the request is enqueued.
     */
    private static okhttp3.Callback createCallback(final Context context, final Class responseClass, final ResponseCallback callback) {
        final Handler handler = new Handler();

        if (callback != null) {
            callback.onStart();
        }

        return new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, java.io.IOException e) {
                // Transport failures such as timeouts or refused connections report -1 with the
                // localized network message, or a fixed English text when context is null.
                e.printStackTrace();

                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (context != null) {
                                callback.onError(context.getString(R.string.error_network_msg), -1);
                            } else {
                                callback.onError("Network Error", -1);
                            }
                        }
                    });
                }
            }

            @Override
            public void onResponse(okhttp3.Call call, final Response response) {
                try {
                    // Read Network Response
                    final String result = readResponseBody(response);

                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // An empty or null body is an error carrying the HTTP status; even
                                // a 204 reply with no body gives onError(message, 204).
                                if (result != null && result.length() > 0) {
                                    if (responseClass != null) {
                                        Gson gson = new Gson();

                                        try {
                                            // resultCode 1 is success; any other value passes the
                                            // server's responseMessage and code to onError, so a
                                            // reply with resultCode 3 gives onError(its message,
                                            // 3).
                                            BaseResponse baseResponse = (BaseResponse) gson.fromJson(result, responseClass);

                                            if (baseResponse.resultCode == 1) {
                                                callback.onSuccess(baseResponse, result);
                                            } else {
                                                callback.onError(baseResponse.responseMessage, baseResponse.resultCode);
                                            }
                                        } catch (Exception e) {
                                            // Catches malformed JSON and also anything thrown
                                            // inside onSuccess or onError above, so an exception
                                            // raised by onSuccess ends in onError with the HTTP
                                            // status.
                                            e.printStackTrace();

                                            if (context != null) {
                                                callback.onError(context.getString(R.string.error_network_msg), response.code());
                                            } else {
                                                callback.onError("Network Error", response.code());
                                            }
                                        }
                                    } else {
                                        // Without a response class the raw text is passed on
                                        // unparsed, with a null response and no resultCode check.
                                        callback.onSuccess(null, result);
                                    }
                                } else {
                                    if (context != null) {
                                        callback.onError(context.getString(R.string.error_network_msg), response.code());
                                    } else {
                                        callback.onError("Network Error", response.code());
                                    }
                                }
                            }
                        });
                    }
                } catch (java.io.IOException e) {
                    // An I/O failure while reading or decompressing the body reports the HTTP
                    // status code rather than -1.
                    e.printStackTrace();

                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (context != null) {
                                    callback.onError(context.getString(R.string.error_network_msg), response.code());
                                } else {
                                    callback.onError("Network Error", response.code());
                                }
                            }
                        });
                    }
                }
            }
        };
    }

    /**
     * Returns the whole body as text; gzip is decoded by hand because, when a request sets
     * accept-encoding itself, OkHttp does not decompress the reply transparently.
     */
    private static String readResponseBody(Response response) throws java.io.IOException {
        String result;

        // Only an exact lowercase "gzip" value takes this path; any other value is read as plain
        // text.
        if (response.header("Content-Encoding") != null && response.header("Content-Encoding").equals("gzip")) {
            byte bytes[] = response.body().bytes();
            GZIPInputStream inputStream = new GZIPInputStream(new ByteArrayInputStream(bytes));

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            result = "";

            while ((line = bufferedReader.readLine()) != null) {
                // Lines are joined without their line breaks, which is harmless for JSON, where
                // raw line breaks are only whitespace between tokens.
                result += line;
            }

            bufferedReader.close();
            inputStream.close();
        } else {
            result = response.body().string();
        }

        return result;
    }

    private static okhttp3.OkHttpClient buildHttpClient() {
        // Each call builds a fresh client, so connections and dispatcher threads are not shared
        // between requests; both timeouts are 30 seconds.
        okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();
        builder.readTimeout(30L, TimeUnit.SECONDS);
        builder.connectTimeout(30L, TimeUnit.SECONDS);
        return builder.build();
    }

    /**
     * Builds a GET request whose signed text is endPoint minus its first endPointUrl.length()
     * characters, e.g. getApiUrl() + "/user?id=7" with endPointUrl getApiUrl() signs "/user?id=7";
     * endPointUrl must be no longer than endPoint, or substring throws out of this method.
     */
    private static Request buildSignedRequest(Context context, String endPoint, boolean needSign, String endPointUrl) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.get();
        requestBuilder.url(endPoint);

        if (needSign) {
            try {
                requestBuilder.addHeader("dd", "" + URLEncoder.encode(DeviceIdentity.getUuid(context), "UTF-8"));

                // One Date feeds both the ts header and the signature, so the two describe the
                // same instant; ts is 17 digits, year through milliseconds, in the device's
                // default time zone.
                Date dateNow = new Date();
                String dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH).format(dateNow);

                // build vk & ts
                String signStr = RequestSigner.getInstance().sign(endPoint.substring(endPointUrl.length()), dateNow, AppPreferences.getInstance(context).getAccessToken());
                // Newlines are removed because OkHttp rejects header values that contain them.
                requestBuilder.addHeader("vk", "" + signStr.replaceAll("\n", ""));
                requestBuilder.addHeader("ts", "" + dateFormat);
                // Only signed requests ask for gzip; readResponseBody decodes it.
                requestBuilder.addHeader("accept-encoding", "gzip");

            } catch (UnsupportedEncodingException e) {
                // If encoding or signing fails, the request is still built and sent with whichever
                // headers were added before the failure.
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        Request request = requestBuilder.build();

        for (Map.Entry<String, List<String>> requestHeaderEntry : request.headers().toMultimap().entrySet()) {
        }

        return request;
    }

    /**
     * Builds a POST with a form body; the signed text is the serialized body alone, e.g. form
     * fields a=1 and b=2 sign "a=1&b=2".
     */
    private static Request buildBodyRequest(Context context, String endPoint, okhttp3.FormBody.Builder bodyBuilder, boolean needSign) {
        Request.Builder requestBuilder = new Request.Builder()
                .url(endPoint);

        // The body is built once so the signed bytes are exactly the bytes sent.
        RequestBody requestBody = bodyBuilder.build();
        requestBuilder.post(requestBody);

        try {
            okio.Buffer buffer = new okio.Buffer();
            requestBody.writeTo(buffer);
            String jsonPayload = buffer.readUtf8();

            if (needSign) {
                try {
                    requestBuilder.addHeader("dd", "" + URLEncoder.encode(DeviceIdentity.getUuid(context), "UTF-8"));

                    Date dateNow = new Date();
                    String dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH).format(dateNow);

                    // build vk & ts
                    String signStr = RequestSigner.getInstance().sign(jsonPayload, dateNow, AppPreferences.getInstance(context).getAccessToken());
                    requestBuilder.addHeader("vk", "" + signStr.replaceAll("\n", ""));
                    requestBuilder.addHeader("ts", "" + dateFormat);
                    requestBuilder.addHeader("accept-encoding", "gzip");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } catch (java.io.IOException e) {
            // If serializing fails, no signing headers are added and the unsigned request is still
            // returned.
            e.printStackTrace();
        }

        Request request = requestBuilder.build();
        for (Map.Entry<String, List<String>> requestHeaderEntry : request.headers().toMultimap().entrySet()) {
        }

        return request;
    }

    /**
     * Builds a PUT with a form body and signs the path after endPointUrl, a newline, then the
     * body, e.g. path "/profile" and body "name=a" sign "/profile\nname=a"; the same length rule
     * for endPointUrl as in buildSignedRequest applies.
     */
    private static Request buildSignedBodyRequest(Context context, String endPoint, okhttp3.FormBody.Builder bodyBuilder, boolean needSign, String endPointUrl) {
        Request.Builder requestBuilder = new Request.Builder()
                .url(endPoint);

        RequestBody requestBody = bodyBuilder.build();
        requestBuilder.put(requestBody);

        try {
            okio.Buffer buffer = new okio.Buffer();
            requestBody.writeTo(buffer);
            String jsonPayload = buffer.readUtf8();
            if (needSign) {
                try {
                    requestBuilder.addHeader("dd", "" + URLEncoder.encode(DeviceIdentity.getUuid(context), "UTF-8"));

                    Date dateNow = new Date();
                    String dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH).format(dateNow);

                    // build vk & ts
                    Log.e(NetworkHelper.class.getSimpleName()+"ParamString", endPoint.substring(endPointUrl.length())+"\n"+jsonPayload);
                    String signStr = RequestSigner.getInstance().sign(endPoint.substring(endPointUrl.length())+"\n"+jsonPayload, dateNow, AppPreferences.getInstance(context).getAccessToken());
                    requestBuilder.addHeader("vk", "" + signStr.replaceAll("\n", ""));
                    requestBuilder.addHeader("ts", "" + dateFormat);
                    requestBuilder.addHeader("accept-encoding", "gzip");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }

        Request request = requestBuilder.build();
        for (Map.Entry<String, List<String>> requestHeaderEntry : request.headers().toMultimap().entrySet()) {
        }

        return request;
    }

    /**
     * True when an active network is connected or connecting, which says nothing about whether the
     * server is reachable; reading it needs the ACCESS_NETWORK_STATE permission.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * A null context drops the request with no callback at all. Without a network, onError runs at
     * once with -1 and onStart is never called; otherwise onStart runs before enqueueing and the
     * result arrives later.
     */
    public static void sendRequest(Context context, String endPoint, boolean needSign, String endPointUrl, Class responseClass, ResponseCallback callback) {
        if (context == null) {
            // do nothing
        } else if (!isNetworkAvailable(context)) {
            if (callback != null) {
                callback.onError(context.getString(R.string.error_no_network), -1);
            }
        } else {
            Request request = buildSignedRequest(context, endPoint, needSign, endPointUrl);
            buildHttpClient().newCall(request).enqueue(createCallback(context, responseClass, callback));
        }
    }

    /**
     * Same flow as sendRequest, for the POST built by buildBodyRequest.
     */
    public static void sendBodyRequest(Context context, String endPoint, okhttp3.FormBody.Builder bodyBuilder, boolean needSign, Class responseClass, ResponseCallback callback) {
        if (context == null) {
            // do nothing
        } else if (!isNetworkAvailable(context)) {
            if (callback != null) {
                callback.onError(context.getString(R.string.error_no_network), -1);
            }
        } else {
            Request request = buildBodyRequest(context, endPoint, bodyBuilder, needSign);
            buildHttpClient().newCall(request).enqueue(createCallback(context, responseClass, callback));
        }
    }

    /**
     * Same flow again, for the PUT built by buildSignedBodyRequest.
     */
    public static void sendSignedBodyRequest(Context context, String endPoint, okhttp3.FormBody.Builder bodyBuilder, boolean needSign, String endPointUrl, Class responseClass, ResponseCallback callback) {
        if (context == null) {
            // do nothing
        } else if (!isNetworkAvailable(context)) {
            if (callback != null) {
                callback.onError(context.getString(R.string.error_no_network), -1);
            }
        } else {
            Request request = buildSignedBodyRequest(context, endPoint, bodyBuilder, needSign, endPointUrl);
            buildHttpClient().newCall(request).enqueue(createCallback(context, responseClass, callback));
        }
    }

    /**
     * Blocks until the reply arrives, so it must not run on the main thread; there is no
     * connectivity check, null is returned on I/O failure, and a returned Response must be closed
     * by the caller.
     */
    public static Response executeBodyRequest(Context context, String endPoint, okhttp3.FormBody.Builder bodyBuilder, boolean needSign) {
        Request request = buildBodyRequest(context, endPoint, bodyBuilder, needSign);
        Response response = null;

        try {
            response = buildHttpClient().newCall(request).execute();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }

        return response;
    }

}
