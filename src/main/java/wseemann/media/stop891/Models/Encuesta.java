/*
 * Loads the current poll or contest from the server, sends a chosen option and sends a block
 * request, reporting results through a SetEncuesta listener. GetEncuesta fetches on a background
 * thread with JSONParser and always reports voted=false. Vote posts form fields through Retrofit
 * and reparses the poll the server sends back into the same Encuesta object. Both parse one shape:
 * a JSON array whose first object holds id, nombre, tipo and an "items" string that itself
 * contains a JSON array of options. Constants.server_url, Constants.email and the device id are
 * read on every call.
 */
package wseemann.media.stop891.Models;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import wseemann.media.stop891.interfaces.SetEncuesta;
import wseemann.media.stop891.libs.Constants;
import wseemann.media.stop891.libs.Device;
import wseemann.media.stop891.libs.JSONParser;

public class Encuesta implements Serializable {

    public static final String BASE_URL = "http://stream-host.example/index.php";
    public static final String TIPO_ENCUESTA = "encuesta";
    public static final String TIPO_CONCURSO = "concurso";
    /**
     * Filled from the first object of the server reply; if parsing stops early, fields already set
     * keep their values and the rest stay at their defaults.
     */
    public int id;
    public String nombre;
    public String tipo;
    /**
     * Stays null until a full item list is parsed; GetEncuesta may end it with an extra opt-out
     * entry whose id is -1.
     */
    public List<EncuestaItem> items;

    /**
     * Runs the fetch and parse in an AsyncTask, then calls the listener on the UI thread with
     * voted=false whether or not parsing succeeded.
     */
    public static void GetEncuesta(final SetEncuesta listener, final Context context) {

        new AsyncTask<Void, Void, Void>() {

            // Kept on the task so doInBackground can fill it and onPostExecute can hand the same
            // object to the listener; each call builds a fresh one.
            Encuesta encuesta = new Encuesta();

            @Override
            protected Void doInBackground(Void... params) {
                JSONParser jParser = new JSONParser();
                try {
                    // Only the email is URI-encoded; the device id is appended exactly as
                    // Device.getDeviceId returns it.
                    String json = jParser.getJSONFromUrl(Constants.server_url + "index.php?apartado=app&action=getencuesta&email=" + Uri.encode(Constants.email) + "&device_id=" + Device.getDeviceId(context));
                    JSONArray arr = new JSONArray(json);
                    // Only the first poll is used; an empty array throws JSONException, which
                    // leaves this encuesta at its defaults.
                    JSONObject obj = arr.getJSONObject(0);
                    this.encuesta.id = obj.getInt("id");
                    this.encuesta.nombre = obj.getString("nombre");
                    this.encuesta.tipo = obj.getString("tipo");
                    // The item list arrives as a string field, so it is parsed as JSON a second
                    // time.
                    String itemsJson = obj.getString("items");
                    JSONArray jsonarray = new JSONArray(itemsJson);
                    List<EncuestaItem> items = new ArrayList<>();
                    int show_result = 0;
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject itemencuesta = jsonarray.getJSONObject(i);
                        EncuestaItem item = new EncuestaItem();
                        item.id = itemencuesta.getInt("id");
                        item.item = itemencuesta.getString("item");
                        item.resultado = itemencuesta.getString("resultado");
                        item.show_result = itemencuesta.getInt("show_result");
                        item.correct_result = itemencuesta.getInt("correct_result");
                        // Ends up holding the last item's flag, so only the last item decides
                        // whether the opt-out is added: flags 1,1,0 give 0 and add it, and an
                        // empty list also leaves 0 and adds it.
                        show_result = item.show_result;
                        items.add(item);
                    }
                    // When results are hidden, offer an opt-out entry
                    if(show_result == 0) {
                        EncuestaItem item = new EncuestaItem();
                        // The -1 in id and correct_result sets this entry apart from server items;
                        // voting on it through Vote sends item_id "-1".
                        item.id = -1;
                        item.item = "No quiero participar";
                        item.resultado = "";
                        item.show_result = 0;
                        item.correct_result = -1;
                        items.add(item);
                    }
                    // Set only after the loop and the opt-out step finish, so a JSONException in
                    // any item leaves items null.
                    this.encuesta.items = items;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                listener.setEncuesta(this.encuesta, false);
            }
        }.execute();
    }

    /**
     * Posts the chosen option asynchronously and, on success, overwrites the given encuesta in
     * place with the poll the server returns, then calls the listener with voted=true; every
     * failure path passes false.
     */
    public static void Vote(final Encuesta encuesta, final EncuestaItem item, String email_concurso, final SetEncuesta listener, Context context) {

        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Retrofit requires a base URL ending in "/", and the relative "index.php" in EncuestaAPI
        // is resolved against it.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.server_url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        EncuestaAPI encuestaAPI = retrofit.create(EncuestaAPI.class);

        Call<ResponseBody> call = encuestaAPI.vote("app", "response_encuesta", Constants.email, Integer.toString(encuesta.id), Integer.toString(item.id), Device.getDeviceId(context), email_concurso);

        // Retrofit on Android delivers these callbacks on the main thread, so the listener runs
        // there.
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String responseString = null;
                // A non-2xx status leaves encuesta untouched and reports false.
                if (!response.isSuccessful()) {
                    listener.setEncuesta(encuesta, false);
                    return;
                }
                try {
                    // The body can be read only once, because string() consumes and closes it.
                    responseString = response.body().string();
                    Log.e("TAG", "response" + responseString);
                    JSONArray arr = new JSONArray(responseString);
                    JSONObject obj = arr.getJSONObject(0);
                    // These writes happen before items is parsed, so a later JSONException reports
                    // false with id, nombre or tipo already replaced but the old item list kept.
                    encuesta.id = obj.getInt("id");
                    encuesta.nombre = obj.getString("nombre");
                    encuesta.tipo = obj.getString("tipo");
                    String itemsJson = obj.getString("items");
                    JSONArray jsonarray = new JSONArray(itemsJson);
                    List<EncuestaItem> items = new ArrayList<>();
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject itemencuesta = jsonarray.getJSONObject(i);
                        // This local shadows the item parameter inside the callback; unlike
                        // GetEncuesta, no opt-out entry is appended here.
                        EncuestaItem item = new EncuestaItem();
                        item.id = itemencuesta.getInt("id");
                        item.item = itemencuesta.getString("item");
                        item.resultado = itemencuesta.getString("resultado");
                        item.show_result = itemencuesta.getInt("show_result");
                        item.correct_result = itemencuesta.getInt("correct_result");
                        items.add(item);
                    }
                    encuesta.items = items;
                    listener.setEncuesta(encuesta, true);
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.setEncuesta(encuesta, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.setEncuesta(encuesta, false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                listener.setEncuesta(encuesta, false);
            }
        });
    }

    /**
     * Sends a block request for this poll and device; both callbacks are empty, so the outcome
     * never reaches the caller.
     */
    public static void Block(Encuesta encuesta, Context context) {

        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.server_url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        EncuestaAPI encuestaAPI = retrofit.create(EncuestaAPI.class);

        Call<ResponseBody> call = encuestaAPI.block("app", "block_encuesta", Constants.email, Integer.toString(encuesta.id), Device.getDeviceId(context));

        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Form-encoded POSTs to index.php under Constants.server_url, where apartado and action pick
     * the server handler and every value is sent as a string.
     */
    public interface EncuestaAPI {
        @Headers("Content-Type: application/x-www-form-urlencoded;charset=UTF-8")
        @FormUrlEncoded
        @POST("index.php")
        Call<ResponseBody> vote(@Field("apartado") String apartado,
                                @Field("action") String action,
                                @Field("email") String email,
                                @Field("encuesta_id") String encuesta_id,
                                @Field("item_id") String item_id,
                                @Field("device_id") String device_id,
                                @Field("email_concurso") String email_concurso
        );

        /**
         * Same endpoint as vote, without item_id and email_concurso.
         */
        @Headers("Content-Type: application/x-www-form-urlencoded;charset=UTF-8")
        @FormUrlEncoded
        @POST("index.php")
        Call<ResponseBody> block(@Field("apartado") String apartado,
                                 @Field("action") String action,
                                 @Field("email") String email,
                                 @Field("encuesta_id") String encuesta_id,
                                 @Field("device_id") String device_id
        );
    }
}
