/*
 * Sends the game server error reports, purchase notifications and a token login, each as one
 * OkHttp request that runs off the calling thread. Error reports are fire-and-forget GETs that
 * carry a JSON snapshot of the device, its local IP and the message in the query string. The two
 * pay methods POST a JSON body and report through an IBoolCallBack whether the server answered 200
 * with a body of exactly "success". loginNotify hands the raw response body to an IStringCallBack.
 * Callbacks run on a worker thread, except for the immediate false given when no pay URL is
 * available.
 */
package com.torsatix.ark.google;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.torsatix.ark.appGame;
import com.torsatix.util.LogUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class HttpService {
    private static String TAG = "libArk HttpService>>:";

    /**
     * Holds the device fields sent with each error report: brand, model, API level, release string
     * and the default locale's language code.
     */
    private static JSONObject _getSystemDetail() {
        JSONObject r = new JSONObject();
        r.put("BRAND", Build.BRAND);
        r.put("MODEL", Build.MODEL);
        r.put("SDK", Build.VERSION.SDK_INT);
        r.put("VERSION", Build.VERSION.RELEASE);
        r.put("LANGUAGE", Locale.getDefault().getLanguage());
        return r;
    }

    /**
     * On mobile, returns the first non-loopback IPv4 address, or the last non-loopback address
     * seen if none is IPv4. On Wi-Fi, returns the dotted address. It gives "" when neither network
     * is connected and "unknown" when anything throws, such as a null NetworkInfo on a device
     * without that network type.
     */
    private static String _getLocalIpAddress(Context context) {
        String ipaddrstr = "";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Mobile is checked first, so with both connected the interface scan is used rather
            // than the Wi-Fi info.
            if (mobile.isConnected()) {
                for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                        if (!addr.isLoopbackAddress()) {
                            String sAddr = addr.getHostAddress();
                            ipaddrstr = sAddr;
                            // IPv6 text forms contain colons and IPv4 ones never do, so the first
                            // non-loopback address without ':' is returned at once.
                            boolean isIPv4 = sAddr.indexOf(':') < 0;
                            if (isIPv4) {
                                return sAddr;
                            }
                        }
                    }
                }
            } else if (wifi.isConnected()) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int ipAddress = wifiInfo.getIpAddress();
                // The int holds the first octet in its lowest byte, so octets are taken from the
                // low end: 0x0101A8C0 gives 192.168.1.1.
                ipaddrstr = (ipAddress & 0xFF) + "." +
                        ((ipAddress >> 8) & 0xFF) + "." +
                        ((ipAddress >> 16) & 0xFF) + "." +
                        (ipAddress >> 24 & 0xFF);
            }
        } catch (Exception ex) {
            ipaddrstr = "unknown";
        }
        return ipaddrstr;
    }

    /**
     * Does nothing unless the FUN_GAME_AUTHURL string resource is set and non-empty. The base URL
     * is joined to "game/error" with no separator, so it needs a trailing slash.
     */
    public static void errorNotify(appGame This, String user, String info) {
        String baseUrl = This.getStringResourceByName("FUN_GAME_AUTHURL");
        if (baseUrl != null && !baseUrl.isEmpty()) {
            String content;
            try {
                JSONObject json = new JSONObject();
                json.put("device", _getSystemDetail());
                json.put("ip", _getLocalIpAddress(This));
                if (user != null) {
                    json.put("user", user);
                } else {
                    json.put("user", "unknown");
                }
                json.put("error", info);
                content = String.valueOf(json);
            } catch (JSONException ex) {
                LogUtil.e(TAG, ex);
                // A fastjson failure still sends a report with a placeholder body, so the error
                // itself is not lost.
                content = "{unknown}";
            }

            // The whole JSON goes percent-encoded into the data query parameter of a GET, so the
            // request has no body.
            String url = baseUrl + "game/error?data=" + Uri.encode(content);

            LogUtil.i(TAG + "errorNotify: " + url);
            Request request = new Request.Builder().url(url).method("GET", null).build();
            // Builds a fresh client for each report, with a 30-second read timeout and OkHttp's
            // defaults otherwise.
            OkHttpClient okTmpClient = new OkHttpClient.Builder()
                    .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                    .build();
            // The response is only closed, never inspected. Only an IOException is logged.
            Call call = okTmpClient.newCall(request);
            // execute blocks until the reply arrives, so it runs on a new thread to keep the
            // caller from waiting.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        call.execute().close();
                        LogUtil.i(TAG + "error notify responded");
                    } catch (IOException ex) {
                        LogUtil.e(TAG, ex);
                    }
                }
            }).start();
        }
    }

    /**
     * Posts {signature, responseData, orderId} to url + "game/pay/google/notify", so url must end
     * with '/'. cb gets true only for status 200 with a body of exactly "success". A 200 with
     * "ok", a 500 with "success" or any IOException gives false.
     */
    public static void payNotify(final String url, String extra, String signature, final String orderId, final IBoolCallBack cb) {
        LogUtil.w(TAG + "pay url:" + (url != null ? url : ""));
        if (url != null && !url.isEmpty()) {
            final String payUrl = url + "game/pay/google/notify";
            String content = "";
            try {
                JSONObject json = new JSONObject();
                json.put("signature", signature);
                json.put("responseData", extra);
                json.put("orderId", orderId);
                content = String.valueOf(json);
            } catch (JSONException ex) {
                LogUtil.e(TAG, ex);
                // On a JSON failure the request still goes out with an empty object, and the
                // server's reply decides the result.
                content = "{}";
            }

            LogUtil.w(TAG + "pay notify json body:" + content);

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, content);
            Request request = new Request.Builder().url(payUrl).addHeader("Content-Type", "application/json").post(body).build();
            OkHttpClient okTmpClient = new OkHttpClient.Builder()
                    .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                    .build();
            final Call call = okTmpClient.newCall(request);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean result = false;
                    try {
                        Response res = call.execute();
                        String rstr = res.body().string();
                        LogUtil.w(TAG + "pay http response, code" + res.code() + ", responseBoby:" + rstr);
                        if (res.code() == 200 && rstr.equals("success"))
                            result = true;
                    } catch (IOException ex) {
                        LogUtil.e(TAG, ex);
                    }
                    // Called once on the worker thread, whether the server accepted, rejected or
                    // never answered.
                    cb.invoke(result);
                }
            }).start();
        } else {
            // With no URL the callback fires synchronously on the caller's thread.
            cb.invoke(false);
        }
    }

    static String getPayHost(String url) {
        String result = "";
        int i = url.indexOf("://");
        if (i > 0) {
            int j = url.indexOf("/", i + 3);
            if (j > 0) {
                result = url.substring(0, j);
            }
        }
        return result;
    }

    public static void payPurchasedNotify(final String _url, String extra, String signature, final String playerId, final IBoolCallBack cb) {
        // Unlike payNotify, the path is rebuilt from the host alone, so any path in _url is
        // dropped and a slash is added before "game".
        String url = getPayHost(_url);
        if (url != null && !url.isEmpty()) {
            final String payUrl = url + "/game/pay/google/purchased";
            LogUtil.w(TAG + "pay url:" + (payUrl != null ? payUrl : ""));
            String content = "";
            try {
                JSONObject json = new JSONObject();
                json.put("signature", signature);
                json.put("responseData", extra);
                // Sends playerId where payNotify sends orderId; signature and responseData are the
                // same.
                json.put("playerId", playerId);
                content = String.valueOf(json);
            } catch (JSONException ex) {
                LogUtil.e(TAG, ex);
                content = "{}";
            }

            LogUtil.w(TAG + "payPurchasedNotify json body:" + content);
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, content);
            Request request = new Request.Builder().url(payUrl).addHeader("Content-Type", "application/json").post(body).build();
            OkHttpClient okTmpClient = new OkHttpClient.Builder()
                    .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                    .build();
            final Call call = okTmpClient.newCall(request);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean result = false;
                    try {
                        Response res = call.execute();
                        String rstr = res.body().string();
                        LogUtil.w(TAG + "payPurchasedNotify http response, code" + res.code() + ", responseBoby:" + rstr);
                        // Uses the same acceptance rule as payNotify: status 200 and a body of
                        // exactly "success".
                        if (res.code() == 200 && rstr.equals("success"))
                            result = true;
                    } catch (IOException ex) {
                        LogUtil.e(TAG, ex);
                    }
                    cb.invoke(result);
                }
            }).start();
        } else {
            LogUtil.e(TAG + "not set pay url");
            // Reached when _url has no host part by getPayHost's rules, and cb gets false
            // synchronously.
            cb.invoke(false);
        }
    }

    public static void loginNotify(String url, String token, final IStringCallBack cb) {
        // The query parameters after token are fixed. url is joined with no separator, so it needs
        // a trailing slash.
        final String loginUrl = url + "game/account/tlogin?token=" + token + "&uid=1&loginName=1&version=1&resVersion=1&channel=AD_GOOGLE&putOnMark=AD_GOOGLE&remark=AD_GOOGLE";

        // Only the base and path are logged, which keeps the token out of the log.
        LogUtil.w(TAG + "login url:" + url + "game/account/tlogin");

        Request request = new Request.Builder().url(loginUrl).method("GET", null).build();

        // Uses a default client, so default timeouts apply rather than the 30-second read timeout
        // used above.
        OkHttpClient client = new OkHttpClient();
        // The callback runs on OkHttp's background thread, not the main thread. cb gets null on a
        // network failure or an unreadable body, and the raw body otherwise, whatever the status
        // code.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cb.invoke(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = null;
                try {
                    data = response.body().string();
                } catch (IOException e) {
                    LogUtil.e(TAG, e);
                }
                cb.invoke(data);
            }
        });
    }
}
