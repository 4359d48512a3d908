package com.elrimex.BabyAlbum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AbsListView;
import android.widget.TextView;

import com.elrimex.BabyAlbum.activity.BaseActivity;
import com.elrimex.BabyAlbum.common.Setting;
import com.elrimex.BabyAlbum.communication.JSONAccessor;
import com.elrimex.BabyAlbum.communication.data.JSONRequestData;
import com.elrimex.BabyAlbum.communication.data.IResponseData;
import com.elrimex.BabyAlbum.communication.data.LoginRequestData;
import com.elrimex.BabyAlbum.communication.data.LoginResponseData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: a fresh stand-in server per test, the app pointed at it, and waits for the app's
 * background work (AsyncTasks, timers) together with the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StandInServer server;
	private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
	/** The app's server calls made on the main thread, which Android refuses (NetworkOnMainThreadException). */
	private final List<String> mainThreadCalls = new CopyOnWriteArrayList<>();

	@Before
	public void startServer() throws Exception {
		// the host's clock is today's, as on a device (the app reads "today" through android.text.format.Time)
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		server = StandInServer.start(0, new File("stubs/server/seed.json"));
		Setting.REQUEST_URL = server.baseUrl();
		server.onRequest = path -> {
			StackTraceElement[] stack = Looper.getMainLooper().getThread().getStackTrace();
			String trace = Arrays.toString(stack);
			// the main thread is inside a socket (it waits for this request's answer), not the tests' own call
			if (trace.contains("NioSocketImpl") || trace.contains("PlainSocketImpl")) {
				if (!trace.contains(AppTestBase.class.getName() + ".call(")) {
					mainThreadCalls.add(Arrays.stream(stack).map(String::valueOf).filter(frame -> frame.contains("com.elrimex.")).collect(Collectors.joining("\n\tat ")));
					throw new IllegalStateException("network on the main thread");
				}
			}
		};
		BaseActivity.mSessionId = "";
		BaseActivity.mUserId = null;
		BaseActivity.mBabyId = null;
		Setting.TMPBMP = null;
		Setting.PHOTOFROM = 0;
		for (String dir : new String[] { Setting.PICTURE_PATH, Setting.PICTURE_TEMP }) {
			File[] files = new File(dir).listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
		}
	}

	@After
	public void stopServer() {
		// the app's queued background work ends before its server does
		settle();
		server.stop();
		assertEquals("the app's server calls on the main thread", "[]", mainThreadCalls.toString());
	}

	/** The device has Wi-Fi only, as a tablet without a mobile radio: no mobile network info at all. */
	protected void wifiOnly() {
		ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The mobile network (the one the host has) goes down or comes back. */
	protected void network(boolean up) {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** The stand-in answers every request with an error from now on; returns its check of before, to put back. */
	protected Consumer<String> serverFails() {
		Consumer<String> check = server.onRequest;
		server.onRequest = path -> {
			check.accept(path);
			throw new IllegalStateException("the server fails");
		};
		return check;
	}

	/** Does what the tap does; the stand-in holds its answer to the request that makes until the returned latch opens. */
	protected CountDownLatch answerHeld(Runnable tap) throws InterruptedException {
		return answerHeld("/", tap);
	}

	/** As answerHeld(tap), for the first request the tap leads to whose path starts so. */
	protected CountDownLatch answerHeld(String path, Runnable tap) throws InterruptedException {
		CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
		Consumer<String> check = server.onRequest;
		server.onRequest = requested -> {
			check.accept(requested);
			if (!requested.startsWith(path) || asked.getCount() == 0) {
				return;
			}
			asked.countDown();
			try {
				answer.await();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		};
		tap.run();
		waitFor("the request to hold", () -> asked.getCount() == 0);
		server.onRequest = check;
		return answer;
	}

	/** Does what the tap does, and lays the list's rows out anew, as a device may, while the answer to the tap's request of that path is held. */
	protected void laidOutWhileHeld(AbsListView list, String path, Runnable tap) throws InterruptedException {
		CountDownLatch answer = answerHeld(path, tap);
		try {
			list.invalidateViews();
			list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
			list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		} finally {
			answer.countDown();
		}
		settle();
	}

	/** Runs the main looper until the condition holds (background threads keep running). */
	protected void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs what is due on the main looper; finished activities are destroyed, as Android does. */
	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		for (ActivityController<? extends Activity> controller : new ArrayList<>(started)) {
			if (controller.get().isFinishing()) {
				started.remove(controller);
				controller.pause().stop().destroy();
			}
		}
	}

	/** Waits for the next activity the app starts and returns its intent. */
	protected Intent nextStarted() {
		final Intent[] next = new Intent[1];
		waitFor("an activity to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The latest activity started for a result (camera, album, crop), taken off the host's list of all starts too. */
	protected Intent nextStartedForResult(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).getNextStartedActivity();
		return intent;
	}

	/** Starts the activity the intent names, as Android would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T launch(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
			started.add(controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	protected <T extends Activity> T launch(Class<T> type) {
		return launch(new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** Logs in through the login screen, as a user does; returns the screen the app opens next. */
	protected Intent login(String username, String password) {
		Activity login = launch(com.elrimex.BabyAlbum.activity.LoginActivity.class);
		type(login, R.id.login_account, username);
		type(login, R.id.login_password, password);
		click(login, R.id.btn_login);
		return nextStarted();
	}

	/** A login through the protocol, e.g. to set up another user's data: the login reply. */
	protected LoginResponseData loginCall(String username, String password) {
		LoginRequestData request = new LoginRequestData();
		request.setUsername(username);
		request.setPassword(password);
		request.setRegistflg(1);
		return call(request);
	}

	protected String userid(String username, String password) {
		return loginCall(username, password).getUserid();
	}

	/** Waits for the app's queued background work and what it starts on the main thread. */
	protected void settle() {
		for (int round = 0; round < 4; round++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			waitFor("the app's background work", () -> done.getCount() == 0);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** A call to the stand-in through the app's own accessor, e.g. to set up another user's data. */
	protected <T extends IResponseData> T call(JSONRequestData request) {
		return new JSONAccessor(RuntimeEnvironment.getApplication()).access(request);
	}

	protected void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected String toast() {
		idle();
		return ShadowToast.getLatestToast() == null ? null : ShadowToast.getTextOfLatestToast();
	}

	protected String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
