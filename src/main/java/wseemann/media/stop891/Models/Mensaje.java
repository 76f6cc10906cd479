/*
 * Fetches up to three message strings for a client on a background thread. On the UI thread it
 * then decodes a fixed set of HTML entities in the non-empty ones and passes them, in order, to a
 * GetMensajes listener.
 */
package wseemann.media.stop891.Models;

import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wseemann.media.stop891.interfaces.GetMensajes;
import wseemann.media.stop891.libs.Constants;
import wseemann.media.stop891.libs.JSONParser;

public class Mensaje {

	public static void Getmensajes(final GetMensajes listener, final Cliente cliente) {

		new AsyncTask<Void, Void, Void>() {

			ArrayList<String> mensaje = new ArrayList<>();
			// These start as empty strings so onPostExecute can test isEmpty even when the request
			// or parsing fails.
			String mensaje1 = "";
			String mensaje2 = "";
			String mensaje3 = "";

			@Override
			protected Void doInBackground(Void... params) {
				JSONParser jParser = new JSONParser();
				try {
					// Uses the given cliente's email, not Constants.email.
					String json = jParser.getJSONFromUrl(Constants.server_url + "index.php?apartado=app&action=getmensaje&email=" + Uri.encode(cliente.email));
					JSONArray arr = new JSONArray(json);
					JSONObject obj = arr.getJSONObject(0);
					mensaje1 = obj.getString("mensaje1");
					mensaje2 = obj.getString("mensaje2");
					mensaje3 = obj.getString("mensaje3");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Empty messages are skipped, so the list may hold zero to three entries; the
				// listener is called even when it is empty.
				if(!mensaje1.isEmpty()) {
					this.mensaje.add(replace_html(mensaje1));
				}
				if(!mensaje2.isEmpty()) {
					this.mensaje.add(replace_html(mensaje2));
				}
				if(!mensaje3.isEmpty()) {
					this.mensaje.add(replace_html(mensaje3));
				}
				listener.SetMensajes(this.mensaje);
			}
		}.execute();
	}

	/**
	 * Replaces only the listed entities, each pattern matching literally since none holds a regex
	 * metacharacter; "Jos&eacute;" becomes "José", and any other entity stays as it is.
	 */
	private static String replace_html(String text) {
		text = text.replaceAll("&aacute;", "á");
		text = text.replaceAll("&eacute;", "é");
		text = text.replaceAll("&iacute;", "í");
		text = text.replaceAll("&oacute;", "ó");
		text = text.replaceAll("&uacute;", "ú");
		text = text.replaceAll("&Aacute;", "Á");
		text = text.replaceAll("&Eacute;", "É");
		text = text.replaceAll("&Iacute;", "Í");
		text = text.replaceAll("&Oacute;", "Ó");
		text = text.replaceAll("&Uacute;", "Ú");
		text = text.replaceAll("&ntilde;", "ñ");
		text = text.replaceAll("&Ntilde;", "Ñ");
		text = text.replaceAll("&ordm;", "º");
		text = text.replaceAll("&#8226;", "•");
		return text;
	}
}
