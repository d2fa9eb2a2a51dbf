package com.android.support;

import android.content.Context;
import android.util.Log;

/** Stand-in for outside code that the game calls at start and that can't be had: it logs the call. */
public class Main {
    public static void Start(Context context) {
        Log.i("Main", "Start(" + context.getClass().getName() + ")");
    }
}
