/*
 * Builds HTTPS requests to the inspection backend and reads each reply into an EndpointResponse. A
 * static factory (get, post, put, patch or delete) picks the base address from the static IS_HML
 * flag. It sets a JSON content type, a bearer token from AuthenticationPreferences and a device
 * metadata header. Callers may then override the authorization with setEmailAuthorization and send
 * a body with writeString, both before reading. One of the calculate methods then reads the reply
 * and disconnects, so an instance serves a single request. getConnectivityStatus separately checks
 * for a usable network and probes the backend's health path.
 */
package br.com.prineno.mobcheck.endpoint;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import br.com.prineno.mobcheck.TechnicalException;
import br.com.prineno.mobcheck.android.Preferences;
import br.com.prineno.mobcheck.android.broadcast.Broadcaster;
import br.com.prineno.mobcheck.authentication.AuthenticationPreferences;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import javax.net.ssl.HttpsURLConnection;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;
import lombok.val;

@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor(staticName = "of")
@Getter
@ToString
@EqualsAndHashCode
public final class EndpointConnection {

    public static final String BASE_URL_HML     = "https://app-hml.inspection.example";
    public static final String BASE_URL_PRD     = "https://app.inspection.example";
    /**
     * Fixed to the production address when the class loads; unlike getUrl, it does not follow
     * later changes to IS_HML.
     */
    public static final String BASE_URL         = BASE_URL_PRD;

    private static final String LOG_TAG = EndpointConnection.class.getName();

    private static final String APPLICATION_JSON_CHARSET_UTF8 = "application/json; charset=utf-8";

    private static final String AUTHENTICATION_HEADER_KEY = "Authorization";

    private static final String AUTHENTICATION_HEADER_VALUE_BEARER_PREFIX = "Bearer ";
    private static final String AUTHENTICATION_HEADER_VALUE_EMAIL_PREFIX  = "Email ";
    private static final String AUTHENTICATION_HEADER_VALUE_EMAIL_TOKEN_PREFIX  = "EmailToken ";

    private static final String MOBCHECK_METADATA_HEADER = "mobcheck-metadata";

    /**
     * Mutable global switch read by getUrl each time a connection is built, so changing it affects
     * only connections built afterwards.
     */
    public static boolean IS_HML = false;

    private final Context context;

    private final HttpsURLConnection connection;

    /**
     * The path is appended directly to the base address, so it needs its own leading slash. For
     * example, "/health" gives getUrl() + "/health". Opening does not connect yet, which leaves
     * room to set headers; an IOException is rethrown as TechnicalException.
     */
    private static HttpsURLConnection buildConnection(String path, String method) {
        try {
            val url = getUrl() + path;
            val mURL = new URL(url);
            // The cast holds because both base addresses use https; an http address would fail
            // here with ClassCastException.
            val connection = (HttpsURLConnection) mURL.openConnection();
            connection.setRequestMethod(method);
            return connection;
        } catch (IOException ioException) {
            throw TechnicalException.of(ioException);
        }
    }

    public static String getUrl() {
        return IS_HML ? BASE_URL_HML : BASE_URL_PRD;
    }

    /**
     * Produces "android <sdk> <versionCode> <installationId>". For example, SDK 30 with version
     * code 42 gives "android 30 42 " followed by the installation id.
     */
    private static String buildMeta(Context context) {
        return "android " + Build.VERSION.SDK_INT + " " + calculateAppVersion(context) + " " + Preferences.fromContext(context).installationId();
    }

    private static String calculateAppVersion(Context context) {
        try {
            val packageManager = context.getPackageManager();
            val packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Uses the integer versionCode rather than the version name. Looking up the app's own
            // package should not fail; if it does, the failure is rethrown as TechnicalException.
            return String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            throw TechnicalException.of(nameNotFoundException);
        }
    }

    /**
     * Overwrites the bearer header set in build, because setRequestProperty replaces an existing
     * key. It must run before writeString or any read, since headers cannot change once the
     * connection is established.
     */
    public EndpointConnection setEmailAuthorization(String email) {
        connection.setRequestProperty(AUTHENTICATION_HEADER_KEY, AUTHENTICATION_HEADER_VALUE_EMAIL_PREFIX + email);
        return this;
    }

    private static EndpointConnection build(Context context, String path, String method) {
        // The token is read from preferences on every build, so a refreshed token is picked up by
        // the next request.
        val authentication = AuthenticationPreferences.fromContext(context);
        val accessToken = authentication.getAccessToken();
        val connection = buildConnection(path, method);
        connection.setRequestProperty("content-type", "application/json");
        connection.setRequestProperty(AUTHENTICATION_HEADER_KEY, AUTHENTICATION_HEADER_VALUE_BEARER_PREFIX + accessToken);
        connection.setRequestProperty(MOBCHECK_METADATA_HEADER, buildMeta(context));
        // Disables the HTTP cache so each call reaches the server.
        connection.setUseCaches(false);
        connection.setDoInput(true);
        return of(context, connection);
    }

    public static EndpointConnection get(Context context, String path) {
        return build(context, path, "GET");
    }

    public static EndpointConnection post(Context context, String path) {
        return build(context, path, "POST");
    }

    public static EndpointConnection put(Context context, String path) {
        return build(context, path, "PUT");
    }

    public static EndpointConnection patch(Context context, String path) {
        return build(context, path, "PATCH");
    }

    public static EndpointConnection delete(Context context, String path) {
        return build(context, path, "DELETE");
    }

    /**
     * The fixed length is the UTF-8 byte count, not the character count. For example, "é" is 1
     * character but 2 bytes. setDoOutput and the streaming mode must both precede getOutputStream.
     * A write failure is only logged, so it shows up later when the response is read.
     */
    public EndpointConnection writeString(String request) {
        val bytes = request.getBytes(Charset.forName("UTF-8"));
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(bytes.length);
        Log.i("Log-App", "Data Request: " + request);
        Log.i("Log-App", "Data Request Bytes: " + bytes + " - " + bytes.length);
        try {
            connection.getOutputStream().write(bytes);
        } catch (IOException ioException) {
            Log.w(LOG_TAG, "Error on writting output stream. Skipping.");
        }
        return this;
    }

    /**
     * The elapsed time covers reading the response and disconnecting, since timing starts just
     * before calculateEndpointResponse.
     */
    public EndpointResponse calculateResponse() {
        val startedAt = System.currentTimeMillis();
        val endpointResponse = calculateEndpointResponse();
        logConnection(startedAt, endpointResponse.getResponseCode(), endpointResponse.calculateContentLength());
        return endpointResponse;
    }

    /**
     * Logs a line such as "GET <url> 200 512 130": method, URL, status, body length in characters
     * (-1 if there is no body) and milliseconds.
     */
    private void logConnection(long startedAt, int responseCode, int contentLength) {
        Log.i(
                LOG_TAG,
                String.format(
                        "%s %s %d %d %d",
                        connection.getRequestMethod(),
                        connection.getURL().toString(),
                        responseCode,
                        contentLength,
                        System.currentTimeMillis() - startedAt
                )
        );
    }

    public EndpointResponse calculateHandledResponse() {
        val endpointResponse = calculateResponse();
        val responseCode = endpointResponse.getResponseCode();

        // Every status other than 200 and 400 is broadcast, including 201, 204, 401 and the
        // 503/504 codes that EndpointResponse maps from connection failures. The response is
        // returned either way.
        if (!(HttpURLConnection.HTTP_OK == responseCode || HttpURLConnection.HTTP_BAD_REQUEST == responseCode)) {
            val broadcaster = Broadcaster.of(context);
            broadcaster.broadcastEndpointResponse(endpointResponse);
        }

        return endpointResponse;
    }

    /**
     * The finally block disconnects even when fromConnection throws, for example a CaseException
     * for an unmapped connection error. Calling this directly skips the timing log.
     */
    public EndpointResponse calculateEndpointResponse() {
        try {
            return EndpointResponse.fromConnection(connection);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Returns true only when the active network is Wi-Fi or mobile and the health probe answers
     * 200. No network or any other network type gives false. The probe makes a blocking request,
     * so Android forbids calling this on the main thread.
     */
    public static boolean getConnectivityStatus(Context context) {
        val connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        val activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if (null != activeNetworkInfo) {
            if (ConnectivityManager.TYPE_WIFI == activeNetworkInfo.getType() || ConnectivityManager.TYPE_MOBILE == activeNetworkInfo.getType()) {
                return checkEndpointConnection();
            }
        }

        return false;
    }

    /**
     * The probe sends none of the authorization or metadata headers. Any status other than 200,
     * including 204, counts as unreachable, and any IOException gives false.
     */
    private static boolean checkEndpointConnection() {
        try {
            val mURL = new URL(getUrl() + "/health");
            val connection = (HttpsURLConnection) mURL.openConnection();
            connection.connect();
            val reachable = HttpURLConnection.HTTP_OK == connection.getResponseCode();
            connection.disconnect();
            return reachable;
        } catch (IOException ioException) {
            Log.w("Error", ioException.getMessage());
            return false;
        }
    }

}
