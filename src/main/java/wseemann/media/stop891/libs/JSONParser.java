/*
 * Fetches a URL with a plain GET and returns the whole response body decoded as UTF-8 text, or an
 * empty string when any I/O step fails.
 */
package wseemann.media.stop891.libs;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class JSONParser {

    public String getJSONFromUrl(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies in 4096-byte chunks until read returns -1 at end of stream.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString(StandardCharsets.UTF_8.name());
            } finally {
                // Runs after try-with-resources has closed the stream, releasing the connection on
                // both success and failure.
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.e("JSONParser", "GET " + url + " failed", e);
            // An HTTP error status makes getInputStream throw, so callers get an empty string
            // rather than the error body and must treat empty as failure.
            return "";
        }
    }
}
