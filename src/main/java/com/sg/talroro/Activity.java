/*
 * An Android activity built on a Unity player activity that adds picture-in-picture (PiP). When
 * the user leaves the app with usePiPMode set, onUserLeaveHint calls enterPipMode. That method
 * checks the SDK level and the system feature, clamps the Unity view's aspect ratio, and asks the
 * system to enter PiP. onPictureInPictureModeChanged reports each PiP change to Unity through
 * sendUnityMessage. While in PiP, onPause resumes the Unity player, and onStop pauses it and moves
 * the task to the back. onCreate also registers for the Unity surface's callbacks, which only log.
 */
package com.sg.talroro;

import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Rational;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.android.support.Main;
import com.ciywztxv.zJql;
import com.galvivo.HiveUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class Activity extends HiveUnityPlayerActivity implements SurfaceHolder.Callback {
  /**
   * Request code for the broadcast PendingIntent in createPipAction; PendingIntents with the same
   * intent but different request codes are kept apart.
   */
  private static final int REQUEST_CODE = 101;

  // ----------------------------
  // --------- member data ------
  // ----------------------------
  SurfaceView surfaceView;
  /**
   * Holds the surface of Unity's first child view when that child is a SurfaceView; otherwise
   * stays null, which onUserLeaveHint only logs.
   */
  SurfaceHolder surfaceHolder;

  /**
   * Read by onUserLeaveHint and false by default, so PiP is only requested after UsePiPMode(true)
   * has run.
   */
  boolean usePiPMode = false;
  boolean isConfigurationInPip = false;

  /**
   * Action string of the broadcast intent wrapped by the PiP remote action.
   */
  String BROADCAST_ACTION = "PIP_ACTION";
  private BroadcastReceiver receiver;

  /**
   * Remote actions for the PiP window; createPipAction clears and rebuilds the list each time.
   */
  private ArrayList<RemoteAction> actions = new ArrayList<>();

  /**
   * The SDK level alone isn't enough, since a device on API 26 or later may still not declare the
   * picture-in-picture feature.
   */
  private boolean IsAvailablePIP() {
    final boolean ret = this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
    if (ret) {
      Log.d("SGActivity", "Available pip feature.");
    }

    return ret;
  }

  /**
   * The SDK and feature checks come first, so devices without PiP get false before
   * isInPictureInPictureMode is queried.
   */
  private boolean IsInPipMode() {
    if (!IsSupportedPIP()) {
      return false;
    }

    if (!IsAvailablePIP()) {
      return false;
    }

    return this.isInPictureInPictureMode();
  }

  /**
   * API 26 (O) and up is where PictureInPictureParams and enterPictureInPictureMode(params) exist.
   */
  private boolean IsSupportedPIP() {
    Log.d("SGActivity", "SDK Version : " + Build.VERSION.SDK_INT);
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
  }

  /**
   * Diagnostic only: logs the name of each feature the package manager reports; onCreate calls it
   * once.
   */
  private void PrintSystemFeatures() {
    final PackageManager packageManager = this.getPackageManager();
    FeatureInfo[] infos = packageManager.getSystemAvailableFeatures();

    for (int i = 0; i < infos.length; i++) {
      Log.d("SGActivity", String.format("name : %s", infos[i].name));
    }
  }

  /**
   * The only place usePiPMode changes; until it is called with true, leaving the app never
   * triggers PiP.
   */
  private void UsePiPMode(final boolean usePiP) {
    Log.d("SGActivity", "Call UsePiPMode()");
    usePiPMode = usePiP;
  }

  /**
   * Each ActivityInfo constant is tested against the mask on its own, so one change mask can
   * produce several log lines.
   */
  private void checkConfigurationDiff(final int config) {
    if ((config & ActivityInfo.CONFIG_SCREEN_SIZE) != 0) {
      Log.d("SGActivity", "onConfigurationChanged ActivityInfo.CONFIG_SCREEN_SIZE");
    }

    if ((config & ActivityInfo.CONFIG_ORIENTATION) != 0) {
      Log.d("SGActivity", "onConfigurationChanged ActivityInfo.CONFIG_ORIENTATION");
    }

    if ((config & ActivityInfo.CONFIG_FONT_SCALE) != 0) {
      Log.d("SGActivity", "onConfigurationChanged ActivityInfo.CONFIG_FONT_SCALE");
    }

    if ((config & ActivityInfo.CONFIG_KEYBOARD_HIDDEN) != 0) {
      Log.d("SGActivity", "onConfigurationChanged ActivityInfo.CONFIG_KEYBOARD_HIDDEN");
    }

    if ((config & ActivityInfo.CONFIG_KEYBOARD) != 0) {
      Log.d("SGActivity", "onConfigurationChanged ActivityInfo.CONFIG_KEYBOARD");
    }

    if ((config & ActivityInfo.CONFIG_NAVIGATION) != 0) {
      Log.d("SGActivity", "onConfigurationChanged ActivityInfo.CONFIG_NAVIGATION");
    }

    if ((config & ActivityInfo.CONFIG_ORIENTATION) != 0) {
      Log.d("SGActivity", "onConfigurationChanged ActivityInfo.CONFIG_ORIENTATION");
    }

    if ((config & ActivityInfo.CONFIG_SCREEN_LAYOUT) != 0) {
      Log.d("SGActivity", "onConfigurationChanged ActivityInfo.CONFIG_SCREEN_LAYOUT");
    }

    if ((config & ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE) != 0) {
      Log.d("SGActivity", "onConfigurationChanged ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE");
    }

    if ((config & ActivityInfo.CONFIG_TOUCHSCREEN) != 0) {
      Log.d("SGActivity", "onConfigurationChanged ActivityInfo.CONFIG_TOUCHSCREEN");
    }

    if ((config & ActivityInfo.CONFIG_UI_MODE) != 0) {
      Log.d("SGActivity", "onConfigurationChanged ActivityInfo.CONFIG_UI_MODE");
    }

    if ((config & ActivityInfo.CONFIG_LOCALE) != 0) {
      Log.d("SGActivity", "onConfigurationChanged ActivityInfo.CONFIG_LOCALE");
    }

    if ((config & ActivityInfo.CONFIG_MCC) != 0) {
      Log.d("SGActivity", "onConfigurationChanged ActivityInfo.CONFIG_MCC");
    }

    if ((config & ActivityInfo.CONFIG_MNC) != 0) {
      Log.d("SGActivity", "onConfigurationChanged ActivityInfo.CONFIG_MNC");
    }

    if ((config & ActivityInfo.CONFIG_DENSITY) != 0) {
      Log.d("SGActivity", "onConfigurationChanged ActivityInfo.CONFIG_DENSITY");
    }

    if ((config & ActivityInfo.CONFIG_LAYOUT_DIRECTION) != 0) {
      Log.d("SGActivity", "onConfigurationChanged ActivityInfo.CONFIG_LAYOUT_DIRECTION");
    }

    if ((config & ActivityInfo.CONFIG_COLOR_MODE) != 0) {
      Log.d("SGActivity", "onConfigurationChanged ActivityInfo.CONFIG_COLOR_MODE");
    }

    if ((config & ActivityInfo.FLAG_FINISH_ON_CLOSE_SYSTEM_DIALOGS) != 0) {
      Log.d("SGActivity", "onConfigurationChanged ActivityInfo.FLAG_FINISH_ON_CLOSE_SYSTEM_DIALOGS");
    }
  }

  /**
   * Fills actions with one play-icon action whose PendingIntent broadcasts BROADCAST_ACTION;
   * FLAG_IMMUTABLE stops the system from filling in or changing that intent.
   */
  private void createPipAction() {
    actions.clear();

    final Intent subintent = new Intent(BROADCAST_ACTION);
    final PendingIntent pendingIntent = PendingIntent.getBroadcast(this, REQUEST_CODE, subintent, PendingIntent.FLAG_IMMUTABLE);

    final Icon icon = Icon.createWithResource(this, android.R.drawable.ic_media_play);
    final RemoteAction remoteAction = new RemoteAction(icon, "Info", "Some info", pendingIntent);
    actions.add(remoteAction);
  }

  /**
   * Each failed precondition (SDK level, device feature, Unity player present) logs and returns
   * without requesting PiP.
   */
  private void enterPipMode() {
    if (!IsSupportedPIP()) {
      Log.d("SGActivity", "IsSupportedPIP is false");
      return;
    }

    if (!IsAvailablePIP()) {
      Log.d("SGActivity", "IsAvailablePIP is false");
      return;
    }

    if (null == mUnityPlayer) {
      Log.d("SGActivity", "enterPipMode, mUnityPlayer is null.");
      return;
    }

    int width = mUnityPlayer.getWidth();
    int height = mUnityPlayer.getHeight();
    // The cast forces float division; with integers, 1920 / 1080 would give 1 instead of about
    // 1.78.
    float ratio = (float) width / height;

    Log.d("SGActivity", String.format("Call enterPipMode(), width %d, height %d, ratio %f", width, height, ratio));

    // Adjust ratio for PiP mode.
    final double MIN_RATIO = 0.42;
    // The platform rejects PiP aspect ratios beyond about 2.39:1 in either direction, so a view
    // that is too wide is narrowed to fit.
    final float MAX_RATIO = 2.38f;
    if (ratio > MAX_RATIO) {
      // Example: a 2400x1000 view has ratio 2.4, so width becomes (int)(1000 * 2.38) = 2380,
      // giving ratio 2.38.
      width = (int) (height * MAX_RATIO);
      Log.d("SGActivity", String.format("Call enterPipMode() Change Width, width %d, height %d, ratio %f", width, height, (float) width / height));
    } else if (ratio < MIN_RATIO) {
      height = (int) (width * MAX_RATIO);
      Log.d("SGActivity", String.format("Call enterPipMode() Change Height, width %d, height %d, ratio %f", width, height, (float) width / height));
    }

    // Rational keeps the exact width:height pair as the requested PiP shape.
    final Rational rational = new Rational(width, height);
    final PictureInPictureParams params = new PictureInPictureParams.Builder().setAspectRatio(rational).build();

    Log.d("SGActivity", "enterPipMode, call setPictureInPictureParams.");

    // The platform throws if it refuses the request, for example for an unsupported ratio or
    // activity state; the catch logs this instead of letting the activity crash.
    try {
      enterPictureInPictureMode(params);
    } catch (Exception ex) {
      Log.e("SGActivity", "enterPipMode, Exception :" + ex.getMessage());
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Both calls receive the activity before the parent's onCreate runs.
    Main.Start(this);

    zJql.DoSmth(this);

    super.onCreate(savedInstanceState);
    PrintSystemFeatures();

    try {
      // Only a first child that is a SurfaceView registers this activity for surface callbacks;
      // any exception here is swallowed, leaving both surface fields null.
      if (mUnityPlayer.getChildCount() > 0) {
        final View unityView = mUnityPlayer.getChildAt(0);
        surfaceView = (unityView instanceof SurfaceView) ? (SurfaceView) unityView : null;

        if (null != surfaceView) {
          surfaceHolder = surfaceView.getHolder();
          surfaceHolder.addCallback(this);
        }
      }
    } catch (Exception ex) {
    }
  }

  @Override
  protected void onDestroy() {
    Log.d("SGActivity", "Call onDestroy()");

    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
    Log.d("SGActivity", "Call onPause()");

    // Keep Unity running while shown in picture-in-picture
    if (IsInPipMode()) {
      Log.d("SGActivity", "onPause, mUnityPlayer resume");
      mUnityPlayer.resume();
    } else {
      Log.d("SGActivity", "onPause, usePiPMode is false");
    }
  }

  @Override
  public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
    super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);

    // Unity receives the PiP state as the string "True" or "False", not as a boolean.
    if (isInPictureInPictureMode) {
      Log.d("SGActivity", "onPictureInPictureModeChanged, pip enter");
      sendUnityMessage("CallByAndroidIsPip", "True");
    } else {
      Log.d("SGActivity", "onPictureInPictureModeChanged, pip finish");
      sendUnityMessage("CallByAndroidIsPip", "False");
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.d("SGActivity", "Call onResume()");
  }

  @Override
  protected void onStart() {
    super.onStart();
    Log.d("SGActivity", "Call onStart()");
  }

  @Override
  protected void onStop() {
    super.onStop();

    // When the activity stops while still in PiP, the Unity player is paused and the whole task is
    // sent to the back.
    if (IsInPipMode()) {
      mUnityPlayer.pause();
      moveTaskToBack(true);
    }
  }

  @Override
  protected void onUserLeaveHint() {
    super.onUserLeaveHint();
    Log.d("SGActivity", "Call onUserLeaveHint()");

    // Only logged; whether PiP is entered below depends on usePiPMode alone.
    if (null == surfaceHolder) {
      Log.d("SGActivity", "surfaceHolder is null");
    } else {
      Log.d("SGActivity", "surfaceHolder is not null");
    }

    // onUserLeaveHint fires when the user chooses to leave, for example by pressing Home, which is
    // when PiP should start.
    if (usePiPMode) {
      enterPipMode();
    }
  }

  /**
   * Calls the named method on the Unity GameObject "GameRunning" with a string argument; that
   * object must exist in the loaded scene to receive it.
   */
  public void sendUnityMessage(final String method, final String param) {
    UnityPlayer.UnitySendMessage("GameRunning", method, param);
  }

  // ----------------------------
  // --- SurfaceHolder.Callback -
  // ----------------------------
  public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
    // All three surface callbacks only log; onCreate registers them when Unity's first child is a
    // SurfaceView.
    Log.d("SGActivity", "Call surfaceChanged()");
  }

  public void surfaceCreated(final SurfaceHolder holder) {
    Log.d("SGActivity", "Call surfaceCreated()");
  }

  public void surfaceDestroyed(final SurfaceHolder holder) {
    Log.d("SGActivity", "Call surfaceDestroyed()");
  }
}
