package com.galvivo.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;

/**
 * Receives the lifecycle events of the activity that hosts a screen (HiveUiActivity) or of the
 * game's activity (through HiveActivity). Every callback does nothing unless overridden.
 */
public class OnActivityLifecycle {
    private boolean isRecreated = false;
    private boolean isCalledFinish = false;

    public boolean isRecreated() { return isRecreated; }
    public void setRecreated(boolean recreated) { isRecreated = recreated; }
    public boolean isCalledFinish() { return isCalledFinish; }
    public void setCalledFinish(boolean calledFinish) { isCalledFinish = calledFinish; }

    public void onCreate(Activity activity, Bundle savedInstanceState) {}
    public void onStart(Activity activity) {}
    public void onResume(Activity activity) {}
    public void onPause(Activity activity) {}
    public void onStop(Activity activity) {}
    public void onRestart(Activity activity) {}
    public void onDestroy(Activity activity) {}
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}
    public void onNewIntent(Activity activity, Intent intent) {}
    /** @return true when the press was handled; false lets the activity handle it. */
    public boolean onBackPressed() { return false; }
    public void onSaveInstanceState(Activity activity, Bundle outState) {}
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState, PersistableBundle persistentState) {}
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {}
    public void onMultiWindowModeChanged(Activity activity, boolean isInMultiWindowMode, Configuration newConfig) {}
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {}
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {}
}
