// Stand-in for Fresco (com.facebook.fresco): its image pipeline needs native libraries this JVM host
// cannot load, and the layouts use plain ImageViews, so initialize only logs.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;
import android.util.Log;

public class Fresco {

    public static void initialize(Context context) {
        Log.i("Fresco", "stand-in: image pipeline not started for " + context.getPackageName());
    }
}
