/*
 * Keeps one Volley request queue for the whole process, and every screen adds its requests to it.
 */
package com.sellaza.asset_management.others;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one request queue of the app.
 */
public class VolleySingleton {
    private static VolleySingleton instance;
    private final RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * synchronized, so two threads asking at once cannot build two queues.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            // The application context is stored, so the queue never keeps an activity alive after
            // that activity closes.
            instance = new VolleySingleton(context.getApplicationContext());
        }
        return instance;
    }

    public <T> void addRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
