package com.ciywztxv;

import android.content.Context;
import android.util.Log;

/** Stand-in for outside code that the game calls at start and that can't be had: it logs the call. */
public class zJql {
    public static void DoSmth(Context context) {
        Log.i("zJql", "DoSmth(" + context.getClass().getName() + ")");
    }
}
