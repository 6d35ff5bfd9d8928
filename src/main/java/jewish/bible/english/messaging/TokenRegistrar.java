/*
 * Posts the device's messaging token to the app server through one Volley request queue, created
 * lazily and kept by the single shared instance. Each register call builds a fresh POST. Volley
 * fills in its form body from getParams when it sends the request. The success listener passes the
 * raw reply string to the caller's callback.
 */
package jewish.bible.english.messaging;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import jewish.bible.english.Bible;
import jewish.bible.english.R;

/**
 * Sends the messaging token to the app's server (POST server_url + "register", form fields
 * "token" and "package"). Volley runs the request on its own threads and hands the answer to the
 * callback on the main thread; a failed request is only logged.
 */
public class TokenRegistrar {

    public static final TokenRegistrar instance = new TokenRegistrar();

    /**
     * Created on first use and reused afterwards; read and written only under this instance's
     * lock.
     */
    private RequestQueue requestQueue;
    /**
     * The context the queue was built with, compared by identity to tell when a new queue is
     * needed.
     */
    private Context queueContext;

    private TokenRegistrar() {
    }

    public void register(final String token, final RegistrationCallback callback) {
        // Supplies the server address and the package name sent, and serves as the queue's
        // context.
        final Context context = Bible.getAppContext();
        String url = context.getResources().getString(R.string.server_url) + "register";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply is passed on unchecked; a null callback would throw here on
                        // the main thread.
                        callback.onResult(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.w("TokenRegistrar", "Register failed: " + error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Built only when Volley encodes the body, so token and package name are read at
                // send time; Volley sends them URL-encoded as form fields.
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                params.put("package", context.getPackageName());
                return params;
            }
        };
        // A registration answer is never taken from the cache.
        request.setShouldCache(false);

        // One queue for the application; a new application (process) gets a new one.
        synchronized (this) {
            if (requestQueue == null || queueContext != context) {
                requestQueue = Volley.newRequestQueue(context);
                queueContext = context;
            }
            requestQueue.add(request);
        }
    }

}
