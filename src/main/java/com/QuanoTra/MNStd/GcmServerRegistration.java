/*
 * Registers a push registration id with a server. registerDevice gathers device and app fields
 * into a map and runs two attempts. postForm encodes the map as a form body, POSTs it with a fixed
 * length and 7 second timeouts, and counts only status 200 as success. After an IOException the
 * next attempt waits for a pause, while a false result retries at once. An
 * IllegalArgumentException from a malformed URL escapes both methods.
 */
package com.QuanoTra.MNStd;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public final class GcmServerRegistration {

    /**
     * Shared by all calls; Random is thread-safe, so concurrent registrations may use it.
     */
    public static final Random random = new Random();

    /**
     * Returns true once one POST succeeds. Returns false after the attempts run out or when the
     * thread is interrupted while waiting.
     */
    public static boolean registerDevice(Context context, String registrationId) {
        Map<String, String> params = new HashMap<>();
        // The application context's package name serves both as the pkg field and as the package
        // whose version info is looked up.
        String appId = context.getApplicationContext().getPackageName();
        params.put("reg_id", registrationId);
        params.put("pkg", appId);
        params.put("vender", Build.MANUFACTURER);
        params.put("hw", Build.MODEL);
        params.put("locale", Locale.getDefault().toString());
        params.put("os", String.valueOf(Build.VERSION.SDK_INT));
        // Placeholder version values are sent when the package cannot be found.
        PackageInfo pi = null;
        // versionName can be null, and it then goes into the map as a null value.
        try {
            pi = context.getPackageManager().getPackageInfo(appId, 0);
            params.put("app_ver_name", pi.versionName);
            params.put("app_ver_code", String.valueOf(pi.versionCode));
        } catch (PackageManager.NameNotFoundException ex) {
            params.put("app_ver_name", "Unknown");
            params.put("app_ver_code", "0");
        }
        // plat takes one of two fixed values, chosen by MNHelpers' device check.
        if (MNHelpers.isKindleFire()) {
            params.put("plat", "Amazon");
        } else {
            params.put("plat", "Android");
        }
        // Two attempts with at most one sleep of 2000 to 2999 ms between them. A false result
        // retries at once without sleeping.
        int maxAttempts = 2;
        // Drawn once per call; e.g. nextInt returning 437 gives a pause of 2437 ms.
        long backoff = 2000 + random.nextInt(1000);
        // Trace: attempt 1 throws IOException, the thread sleeps, attempt 2 returns true, and the
        // result is true. If attempt 2 fails as well, the loop ends and false is returned.
        for (int i = 1; i <= maxAttempts; i++) {
            try {
                // The URL string is read on every attempt. An IllegalArgumentException from a
                // malformed URL is not caught here.
                if (postForm(context.getString(R.string.mnstd_push_register_url), params)) {
                    return true;
                }
            } catch (IOException e) {
                // No pause follows the final failure, so one run sleeps at most once.
                if (i == maxAttempts) {
                    break;
                }
                try {
                    Thread.sleep(backoff);
                    // Doubling only takes effect if maxAttempts is raised, e.g. 2500, 5000, 10000
                    // ms.
                    backoff *= 2L;
                } catch (InterruptedException e1) {
                    // Restores the interrupt flag so callers still see it, then gives up.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return false;
    }

    /**
     * A malformed URL becomes IllegalArgumentException. A status other than 200 returns false.
     */
    public static boolean postForm(String url, Map<String, String> params) throws IOException {
        boolean isHttps = url.startsWith("https://");
        URL connUrl;
        try {
            connUrl = new URL(url);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + url);
        }
        // Example: two entries give key1=v1&key2=v2, while an empty map gives an empty body and a
        // zero-length POST.
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

        // constructs the POST body with parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            // Keys are written as is and only values are encoded, so a null value is sent as the
            // text "null". E.g. pkg "a b" becomes pkg=a+b. Pairs follow HashMap order, not
            // insertion order.
            bodyBuilder.append(param.getKey()).append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            // Checked after taking the entry, so & appears only between pairs and never at the
            // end.
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        // With the ASCII keys and URL-encoded values used here every character is one byte, so
        // bytes.length matches the body text.
        byte[] bytes = body.getBytes();

        HttpURLConnection conn = null;
        try {
            // openConnection does not connect yet, so every setting below must come before
            // getOutputStream, which starts the request.
            conn = (HttpURLConnection) connUrl.openConnection();
            if (isHttps) {
                // Failures while setting up TLS become a false result through the catches below
                // rather than an exception.
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Null managers select the platform default key and trust managers.
                sslContext.init(null, null, new SecureRandom());
                ((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
            }
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // The fixed length must equal the bytes written, so the body is built before the
            // connection opens.
            conn.setFixedLengthStreamingMode(bytes.length);
            // A timeout raises SocketTimeoutException, an IOException that is not caught here and
            // so reaches registerDevice's retry.
            conn.setReadTimeout(7 * 1000);
            conn.setConnectTimeout(7 * 1000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            // If write throws, close is skipped, but disconnect in finally still runs.
            out.close();

            // Only exactly 200 counts as success; e.g. 201 or 204 return false, which
            // registerDevice retries without a pause.
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                return false;
            }
        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
            return false;
        } catch (KeyManagementException kme) {
            kme.printStackTrace();
            return false;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early false return.
                conn.disconnect();
            }
        }
        return true;
    }
}
