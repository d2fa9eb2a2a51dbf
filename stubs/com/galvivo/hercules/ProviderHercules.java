package com.galvivo.hercules;

import android.util.Log;

/**
 * Stand-in for the Hercules native security library's Java side, which can't be had here. Its
 * natives live in the stand-in library libHercules (Hercules.c beside this file, built by
 * build/native.sh), which System.loadLibrary("Hercules") must have loaded first; the library keeps
 * the ids it is given.
 */
public final class ProviderHercules {
    private static final String TAG = "Hercules";

    private ProviderHercules() {
    }

    public static void initialize() {
        nativeInitialize();
        Log.i(TAG, "initialize");
    }

    public static void setDeviceId(String deviceId) {
        nativeSetDeviceId(deviceId);
        Log.i(TAG, "setDeviceId " + deviceId);
    }

    public static void setPlayerId(String playerId) {
        nativeSetPlayerId(playerId);
        Log.i(TAG, "setPlayerId " + playerId);
    }

    /** The ids the library keeps (null until given). */
    public static native String getDeviceId();

    public static native String getPlayerId();

    private static native void nativeInitialize();

    private static native void nativeSetDeviceId(String deviceId);

    private static native void nativeSetPlayerId(String playerId);
}
