package com.melnonia.aiacn.network;

import android.content.Context;

import com.android.volley.h;
import com.android.volley.i;
import com.android.volley.toolbox.k;

public class RequestManager {
    private static i requestQueue;

    /**
     * This must run before addRequest, because the queue stays null until then. A null tag is
     * skipped.
     */
    public static void init(Context context) {
        requestQueue = k.a(context);
    }

    public static void addRequest(h<?> request, Object tag) {
        if (tag != null) {
            request.a(tag);
        }
        requestQueue.a(request);

    }
}
