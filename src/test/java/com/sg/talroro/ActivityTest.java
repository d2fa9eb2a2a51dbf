/*
 * Drives the game's Activity under Robolectric on a device with picture-in-picture and a fixed
 * Android id, with the host's initializers run first. The first test checks the Unity content
 * view, the recent-activity link and that UsePiPMode(true) followed by the user leaving enters
 * picture-in-picture. It also checks that each mode change sends one message to the Unity side.
 * The other two tests register an OnActivityLifecycle with HiveActivity and check that it hears
 * the activity result and the restore after a recreate. Each unregisters in finally because the
 * registry is static.
 */
package com.sg.talroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.view.SurfaceView;
import android.view.ViewGroup;

import androidx.startup.InitializationProvider;

import com.galvivo.HiveActivity;
import com.galvivo.ui.OnActivityLifecycle;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** The game's start, as the README's start command runs it: create, resume, the game asking for
 * picture-in-picture, the user leaving, and the picture-in-picture change and back. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
    @Before
    public void setUp() {
        // Log output goes to standard output so it appears in the test run.
        ShadowLog.stream = System.out;
        // The device: one that has picture-in-picture, and its Android id.
        ShadowPackageManager device = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The feature is both flagged and listed, for code that checks either way.
        device.setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        FeatureInfo pip = new FeatureInfo();
        pip.name = PackageManager.FEATURE_PICTURE_IN_PICTURE;
        device.addSystemAvailableFeature(pip);
        // The Android id is set before any code that reads it runs.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e7b1d4a60");
        // The host runs the manifest's initializers at start (Robolectric creates providers only on demand).
        Robolectric.setupContentProvider(InitializationProvider.class);
    }

    @Test
    public void startEntersPictureInPictureWhenTheGameAsked() throws Exception {
        // setup() runs create, start and resume before the view checks.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue("the Unity view is the content", content.getChildAt(0) instanceof UnityPlayer);
        assertTrue(((UnityPlayer) content.getChildAt(0)).getChildAt(0) instanceof SurfaceView);
        // surfaceHolder being non-null shows the surface callback was attached during create.
        assertNotNull("surface callback attached", activity.surfaceHolder);
        // After setup the activity is the one HiveActivity reports as most recent.
        assertSame(activity, HiveActivity.getRecentActivity());

        // The engine calls UsePiPMode by name, as Unity does.
        Method usePiP = Activity.class.getDeclaredMethod("UsePiPMode", boolean.class);
        usePiP.setAccessible(true);
        usePiP.invoke(activity, true);

        // The sent-message list is read as a count first and only new entries are checked, so
        // messages from setup or other tests do not matter.
        int before = UnityPlayer.getSentMessages().size();
        // Leaving is what enters picture-in-picture, and only because UsePiPMode(true) was called
        // before it.
        controller.userLeaving();
        assertTrue(activity.isInPictureInPictureMode());
        activity.onPictureInPictureModeChanged(true, activity.getResources().getConfiguration());
        activity.onPictureInPictureModeChanged(false, activity.getResources().getConfiguration());

        List<String[]> sent = UnityPlayer.getSentMessages();
        // The two mode changes add exactly two messages, in order, first True and then False.
        assertEquals(before + 2, sent.size());
        assertEquals("GameRunning CallByAndroidIsPip True", String.join(" ", sent.get(before)));
        assertEquals("GameRunning CallByAndroidIsPip False", String.join(" ", sent.get(before + 1)));
        controller.pause().stop().destroy();
    }

    @Test
    public void listenerRegisteredWithHiveActivityHearsActivityResult() {
        List<Integer> heard = new ArrayList<>();
        OnActivityLifecycle listener = new OnActivityLifecycle() {
            @Override
            public void onActivityResult(android.app.Activity activity, int requestCode, int resultCode, Intent data) {
                heard.add(requestCode);
                heard.add(resultCode);
            }
        };
        // The registry is static, so the listener is removed in finally and cannot hear other
        // tests' activities.
        HiveActivity.registerHiveActivityLifecycleListeners(listener);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            Intent pick = new Intent("pick");
            activity.startActivityForResult(pick, 7);
            // The result is delivered with the request code 7 used to start the activity, and the
            // listener hears it unchanged.
            Shadows.shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent());
            assertEquals(List.of(7, android.app.Activity.RESULT_OK), heard);
        } finally {
            HiveActivity.unregisterHiveActivityLifecycleListeners(listener);
        }
    }

    @Test
    public void listenerRegisteredWithHiveActivityHearsRestoreAfterRecreation() {
        List<String> heard = new ArrayList<>();
        OnActivityLifecycle listener = new OnActivityLifecycle() {
            @Override
            public void onSaveInstanceState(android.app.Activity activity, Bundle outState) {
                // The listener writes into the activity's outgoing state, so the value is saved
                // with it.
                outState.putString("scene", "lobby");
            }

            @Override
            public void onRestoreInstanceState(android.app.Activity activity, Bundle savedInstanceState, PersistableBundle persistentState) {
                heard.add(savedInstanceState.getString("scene"));
            }
        };
        HiveActivity.registerHiveActivityLifecycleListeners(listener);
        try {
            // recreate() saves state and restores it on the new instance, so the listener hears
            // "lobby" exactly once.
            ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup().recreate();
            assertEquals(List.of("lobby"), heard);
            controller.pause().stop().destroy();
        } finally {
            HiveActivity.unregisterHiveActivityLifecycleListeners(listener);
        }
    }
}
