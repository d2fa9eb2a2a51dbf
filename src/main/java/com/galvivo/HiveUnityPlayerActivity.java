/*
 * Hosts the Unity player as the whole content view and passes each callback it overrides to the
 * player where the player needs it, then to every listener HiveActivity holds. It records itself
 * as HiveActivity's recent activity on create and again on every resume, so that value points at
 * this activity whenever it is in front. Once the listeners have seen onCreate, it reports to
 * HiveLifecycle that initialization has finished.
 */
package com.galvivo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import com.galvivo.standalone.HiveLifecycle;
import com.galvivo.ui.OnActivityLifecycle;
import com.unity3d.player.UnityPlayer;

/**
 * The game's main activity: the Unity player view is its content, and every lifecycle event goes
 * on to the player and to the listeners registered with {@link HiveActivity}.
 */
public class HiveUnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Set before the listeners run so that they can reach this activity through HiveActivity
        // during their onCreate.
        HiveActivity.setRecentActivity(this);

        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // The list is a CopyOnWriteArrayList, so a listener that registers or unregisters during
        // the loop does not disturb it. The change takes effect from the next event.
        for (OnActivityLifecycle listener : HiveActivity.getLifecycleListeners())
            listener.onCreate(this, savedInstanceState);
        // The core is ready (the host ran the initializers at start): initialization finished.
        HiveLifecycle.onInitializeFinished(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that first
        // started the activity.
        setIntent(intent);
        for (OnActivityLifecycle listener : HiveActivity.getLifecycleListeners())
            listener.onNewIntent(this, intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (OnActivityLifecycle listener : HiveActivity.getLifecycleListeners())
            listener.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        for (OnActivityLifecycle listener : HiveActivity.getLifecycleListeners())
            listener.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recorded again on each resume so that HiveActivity points here whenever this activity
        // comes back to the front.
        HiveActivity.setRecentActivity(this);
        mUnityPlayer.resume();
        for (OnActivityLifecycle listener : HiveActivity.getLifecycleListeners())
            listener.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
        for (OnActivityLifecycle listener : HiveActivity.getLifecycleListeners())
            listener.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (OnActivityLifecycle listener : HiveActivity.getLifecycleListeners())
            listener.onStop(this);
    }

    @Override
    protected void onDestroy() {
        // The player is torn down and the listeners are told before super.onDestroy, while the
        // activity is still intact.
        mUnityPlayer.destroy();
        for (OnActivityLifecycle listener : HiveActivity.getLifecycleListeners())
            listener.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (OnActivityLifecycle listener : HiveActivity.getLifecycleListeners())
            listener.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The first listener that returns true consumes the press: the listeners after it are
        // skipped, and the default back handling in super never runs.
        for (OnActivityLifecycle listener : HiveActivity.getLifecycleListeners())
            if (listener.onBackPressed()) return;
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Listeners add their entries to outState before super.onSaveInstanceState stores the view
        // state in the same bundle.
        for (OnActivityLifecycle listener : HiveActivity.getLifecycleListeners())
            listener.onSaveInstanceState(this, outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The third argument is always null here, since this override has no persistent state to
        // hand on.
        for (OnActivityLifecycle listener : HiveActivity.getLifecycleListeners())
            listener.onRestoreInstanceState(this, savedInstanceState, null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The player learns of the new configuration before the listeners do.
        mUnityPlayer.configurationChanged(newConfig);
        for (OnActivityLifecycle listener : HiveActivity.getLifecycleListeners())
            listener.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        for (OnActivityLifecycle listener : HiveActivity.getLifecycleListeners())
            listener.onMultiWindowModeChanged(this, isInMultiWindowMode, newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (OnActivityLifecycle listener : HiveActivity.getLifecycleListeners())
            listener.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
        for (OnActivityLifecycle listener : HiveActivity.getLifecycleListeners())
            listener.onWindowFocusChanged(this, hasFocus);
    }
}
