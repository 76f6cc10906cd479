/*
 * Searches the service at Constants.itunes_url for an artist and track. The artworkUrl100 of the
 * first result, or null when none is found, goes to the listener's setCover on the UI thread.
 */
package wseemann.media.stop891.Models;

import android.net.Uri;
import android.os.AsyncTask;

import java.net.URI;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wseemann.media.stop891.interfaces.GetMetadata;
import wseemann.media.stop891.libs.Constants;
import wseemann.media.stop891.libs.JSONParser;

public class Player {

	public static void getCover(String artist, String track, final GetMetadata listener) {

		new AsyncTask<Void, Void, Void>() {

			String urlCover = null;

			@Override
			protected Void doInBackground(Void... params) {
				JSONParser jParser = new JSONParser();
				String json = null;
				try {
					// Artist and track are joined by a space and encoded, and limit=1 asks for at
					// most one result.
					String text = Constants.itunes_url + "search?term=" + Uri.encode(artist + " " + track) + "&media=music&limit=1";
					URL url = new URL(text);
					// toASCIIString percent-encodes any non-ASCII characters left in the base URL.
					URI uri = url.toURI();
					json = jParser.getJSONFromUrl(uri.toASCIIString());
					JSONObject jResponse = new JSONObject(json);
					JSONArray album = new JSONArray(jResponse.getString("results"));
					// An empty results array throws JSONException here and leaves urlCover null;
					// any other exception is swallowed the same way.
					JSONObject cover = album.getJSONObject(0);
					urlCover = cover.getString("artworkUrl100");
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				listener.setCover(urlCover);
			}
		}.execute();
	}
}
