/*
 * Holds one process-wide Volley request queue; init must run before addRequest, because the queue
 * field stays null until then.
 */
package com.melnonia.aiacn.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {
    private static RequestQueue requestQueue;

    public static void init(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    public static void addRequest(Request<?> request, Object tag) {
        // A null tag leaves the request untagged.
        if (tag != null) {
            request.setTag(tag);
        }
        requestQueue.add(request);

    }
}
