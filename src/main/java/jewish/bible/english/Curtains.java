/*
 * Splash screen that, while showing, fetches remote settings, starts analytics and ads, then opens
 * MainActivity. When the device is online, onCreate posts a Volley request carrying the encoded
 * device ID; the response is re-decoded and handed to applyConfig, which writes its fields into
 * BiblePreferences. Independently, redirectTask is posted on a Handler to start MainActivity with
 * the "Ref" extra after 1500 ms; onPause removes it, onResume posts it again, and onDestroy
 * removes it and cancels the requests tagged with this activity.
 */
package jewish.bible.english;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Curtains extends androidx.appcompat.app.AppCompatActivity{
    private final ActivityHandler handler = new ActivityHandler(this);
    private Runnable redirectTask;
    private RequestQueue requestQueue;
    private com.android.volley.toolbox.StringRequest configRequest;
    androidx.appcompat.app.AppCompatActivity activity;
    AdLoader2 adLoader;
    AppUtils helper;
    private SharedPreferences preferences;
    private Analytics analytics;

    /**
     * Holds the activity only through a WeakReference and overrides no message handling; here it
     * serves to post and remove redirectTask.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<Curtains> activityRef;

        public ActivityHandler(Curtains activity) {
            this.activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * Expects a JSON object with the keys "run", "natives", "inters" and "exits". The four are
     * read in that order inside one try, so a missing key leaves it and every later one null, e.g.
     * without "inters" only "run" and "natives" get stored.
     */
    public void applyConfig(String response) {
        SharedPreferences.Editor editor = preferences.edit();

        try {
            JSONObject jsonConfig = new JSONObject(response);

            if (jsonConfig.length() != 0) {
                String run = null;
                String natives = null;
                String inter = null;
                String exit = null;

                try {
                    run = String.valueOf(jsonConfig.get("run"));
                    natives = String.valueOf(jsonConfig.get("natives"));
                    inter = String.valueOf(jsonConfig.get("inters"));
                    exit = String.valueOf(jsonConfig.get("exits"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (run != null) {
                    // Only "1" stores true; "0" and any other value store false.
                    switch (run) {
                        case "1":
                            editor.putBoolean("stiffnecKedsed", true);
                            break;
                        case "0":
                            editor.putBoolean("stiffnecKedsed", false);
                            break;
                        default:
                            editor.putBoolean("stiffnecKedsed", false);
                            break;
                    }
                    editor.apply();
                }

                if (natives != null) {
                    // The three counts are stored as ints, so each JSON value must parse as one,
                    // e.g. 3 or "3" but not 3.5.
                    editor.putInt("natives", Integer.parseInt(natives));
                    editor.apply();
                }

                if (inter != null) {
                    editor.putInt("inters", Integer.parseInt(inter));
                    editor.apply();
                }

                if (exit != null) {
                    editor.putInt("exits", Integer.parseInt(exit));
                    editor.apply();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        activity = this;
        helper = new AppUtils();
        analytics = new Analytics();
        // Read once and captured by getParams, which sends it encoded by helper.encode under the
        // "request" parameter.
        final String androidId = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        preferences = getSharedPreferences("BiblePreferences", android.content.Context.MODE_PRIVATE);

        if (helper.isOnline()) {
            //Configuración de la solicitud del json
            String configUrl = getResources().getString(R.string.server_url) + getPackageName() + ".json";
            configRequest = new com.android.volley.toolbox.StringRequest(
                    Request.Method.POST, configUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The body is turned into ISO-8859-1 percent escapes and decoded
                                // as UTF-8, which rebuilds multi-byte UTF-8 characters from a body
                                // whose bytes were read one per character.
                                String jsonResponse = URLEncoder.encode(response, "iso8859-1");
                                String configResponse = URLDecoder.decode(jsonResponse, "UTF-8");
                                applyConfig(configResponse);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed request is only reported to analytics; the stored settings
                            // keep their previous values.
                            analytics.sendEvent("Json", "Read", "Error: " + error);
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("request",helper.encode(androidId));

                    return params;
                }
            };
            // This tag is what onDestroy passes to cancelAll, so a response cannot reach
            // applyConfig after the activity is destroyed.
            configRequest.setTag(this);
            //Configuracion de la cola de solicitudes (request queue).
            requestQueue = Volley.newRequestQueue(Bible.getInstance());
            //Agregando la solicitud (request) a la cola de solicitudes (request queue).
            requestQueue.add(configRequest);
        }

        analytics.start();

        ((Bible)getApplication()).setStartState(1);

        adLoader = new AdLoader2(this);
        adLoader.load();

        //Inicializa el manejador que lanza actividad principal
        handler.postDelayed(redirectTask = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Curtains.this, MainActivity.class);
                intent.putExtra("Ref","Curtains");
                startActivity(intent);
                // Finishing takes the splash off the back stack, so Back from MainActivity does
                // not return here.
                finish();
            }
        }, 1500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(redirectTask);
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted once more after a pause removed it, so the 1500 ms start again on return.
        handler.removeCallbacks(redirectTask);
        handler.postDelayed(redirectTask, 1500);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removed on pause as well, so leaving within the 1500 ms means MainActivity is not opened
        // from here until the splash resumes.
        handler.removeCallbacks(redirectTask);
    }
}
