/*
 * Turns a connection into an immutable record of status code, body and error body. Reading the
 * status first sends the request; the normal and error streams are read after it. Known
 * connection-failure messages become 503 or 504, so callers get a status instead of an exception;
 * other failures while reading the status are thrown as CaseException. Unreadable or absent
 * streams leave the matching field null.
 */
package br.com.prineno.mobcheck.endpoint;

import android.util.Log;

import br.com.prineno.mobcheck.CaseException;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;
import lombok.experimental.FieldDefaults;
import lombok.val;

@FieldDefaults(level = AccessLevel.PRIVATE)
@RequiredArgsConstructor(staticName = "of")
@Getter
@ToString
@EqualsAndHashCode
public final class EndpointResponse {

    private static final String LOG_TAG = EndpointResponse.class.getName();

    private final int responseCode;

    private final String content;

    private final String error;

    /**
     * For a 4xx or 5xx reply, getInputStream throws, so content is null and error holds the body.
     * For a 2xx reply, getErrorStream is null, so error is null.
     */
    public static EndpointResponse fromConnection(HttpURLConnection connection) {
        val responseCode = extractResponseCode(connection);
        val content = streamToString(extractInputStream(connection));
        val error = streamToString(connection.getErrorStream());
        return of(responseCode, content, error);
    }

    // Maps known connection failures to HTTP status codes
    private static int extractResponseCode(HttpURLConnection connection) {
        try {
            return connection.getResponseCode();
        } catch (IOException ioException) {
            Log.w(LOG_TAG, ioException.getMessage());

            // This is a substring match, so it accepts the message whatever address details follow
            // it; this check runs before the exact-match switch.
            if(ioException.getMessage().contains("Failed to connect to ")){
                return HttpURLConnection.HTTP_UNAVAILABLE;
            }

            // Only exact messages match here. The two host-resolution cases name the backend
            // hosts, so changing a base address in EndpointConnection needs a matching case.
            switch (ioException.getMessage()) {
                case "Network is unreachable": {
                    Log.w(LOG_TAG, "Error on getting response code. Returning HTTP_GATEWAY_TIMEOUT.");
                    return HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                }
                case "Connection refused":
                case "Host unreachable":
                case "Unable to resolve host \"app.inspection.example\": No address associated with hostname":
                case "Unable to resolve host \"app-hml.inspection.example\": No address associated with hostname": {
                    Log.w(LOG_TAG, "Error on getting response code. Returning HTTP_UNAVAILABLE.");
                    return HttpURLConnection.HTTP_UNAVAILABLE;
                }
                default:
                    // Any unlisted message, including other timeout texts, propagates as an
                    // exception instead of a status code.
                    throw CaseException.unimplemented(ioException.getMessage());
            }
        }
    }

    private static InputStream extractInputStream(HttpURLConnection connection) {
        try {
            return connection.getInputStream();
        } catch (IOException ioException) {
            Log.w(LOG_TAG, ioException.getMessage());
            Log.w(LOG_TAG, "Error on getting input stream. Returning null.");
            return null;
        }
    }

    /**
     * Decodes with the platform default charset, which is UTF-8 on Android. A null stream or a
     * read failure yields null rather than an exception.
     */
    private static String streamToString(InputStream inputStream) {
            if (null == inputStream) {
                Log.w(LOG_TAG, "Stream is null. Returning null.");
                return null;
            }

            try {
                val byteArray = ByteStreams.toByteArray(inputStream);
                return new String(byteArray);
            } catch (IOException ioException) {
                Log.w(LOG_TAG, ioException.getMessage());
                Log.w(LOG_TAG, "Error converting stream to byte array. Returning null.");
                return null;
            }
    }

    /**
     * Counts characters, not bytes: a body of "é" gives 1. A missing body gives -1, which the
     * connection log prints as is.
     */
    public int calculateContentLength() {
        return (null != content) ? content.length() : -1;
    }

}
