/*
 * Mutable static endpoints and email shared across the app; tests overwrite them to point at a
 * local server.
 */
package wseemann.media.stop891.libs;

public class Constants {
    public static String server_url = "http://stream-host.example/";
    public static String itunes_url = "https://itunes.apple.com/";
    public static String email = "";
}
