/*
 * Starts StandInServer on the loopback address, points the app's request URL at it, and then runs
 * the app's activities one after another inside Robolectric. It starts with the launcher activity
 * found in the manifest. After each activity is set up, the main looper is run until the app
 * starts another activity; that intent becomes the next one to build. Each screen's visible views
 * are printed as it goes. The server is stopped only after the chain ends.
 */
package com.elrimex.BabyAlbum;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrimex.BabyAlbum.common.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): the stand-in server on 127.0.0.1, then the app as Android runs it,
 * with Robolectric as the host. The application comes from the manifest, then the launcher
 * activity; every activity the app starts is started in turn, and each screen is printed: each
 * visible view's id and text. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Sets the shadowed clock to wall time so time-based app code sees the current time.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		StandInServer server = StandInServer.start(Integer.getInteger("port", 0), new File("stubs/server/seed.json"));
		// Must be set before any activity runs so every request goes to this server; the port
		// comes from -Dport, else 0 is passed.
		Setting.REQUEST_URL = server.baseUrl();
		System.out.println("stand-in server: " + server.baseUrl());
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
		// found.get(0) throws if the manifest has no launcher activity for this package.
		Intent intent = launcher.setClassName(app, found.get(0).activityInfo.name);
		int toasts = 0;
		while (intent != null) {
			Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			intent = null;
			// Polls for up to 3000 ms, idling the looper every 50 ms, so asynchronous replies can
			// start the next screen; if nothing starts, intent stays null and the loop ends.
			for (long end = System.currentTimeMillis() + 3000; intent == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
				shadowOf(Looper.getMainLooper()).idle();
				intent = shadowOf(app).getNextStartedActivity();
			}
			System.out.println("== " + activity.getClass().getSimpleName());
			print(activity.getWindow().getDecorView());
			// Only the latest toast is printed when the count grew, so several toasts shown for
			// one screen appear as one line.
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
		}
		server.stop();
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only ids whose top byte is 0x7f, the app's own resources, get names; for example
		// 0x7f0a0012 >>> 24 is 0x7f, while framework ids are printed as "-" or skipped.
		String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : null;
		String text = view instanceof TextView ? ((TextView) view).getText().toString() : null;
		if (id != null || (text != null && text.length() > 0)) {
			System.out.println("  " + (id == null ? "-" : id) + (text == null ? "" : ": " + text));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
