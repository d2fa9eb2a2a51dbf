package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity engine's player view (the engine is a host that is not rebuilt here).
 * It is a FrameLayout whose child 0 is the game's SurfaceView, it keeps its paused state, and
 * UnitySendMessage records and logs each message, as there is no engine to deliver it to.
 */
public class UnityPlayer extends FrameLayout {
    private static final String TAG = "Unity";
    private static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<>());
    private boolean paused = true;

    public UnityPlayer(Context context) {
        super(context);
        addView(new SurfaceView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        sentMessages.add(new String[]{gameObject, method, message});
        Log.i(TAG, "UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
    }

    /** The messages sent so far, each {gameObject, method, message}. */
    public static List<String[]> getSentMessages() {
        return new ArrayList<>(sentMessages);
    }

    public void pause() {
        paused = true;
        Log.i(TAG, "pause");
    }

    public void resume() {
        paused = false;
        Log.i(TAG, "resume");
    }

    public boolean isPaused() {
        return paused;
    }

    public void destroy() {
        Log.i(TAG, "destroy");
    }

    public void configurationChanged(Configuration newConfig) {
        Log.i(TAG, "configurationChanged");
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "windowFocusChanged " + hasFocus);
    }
}
