package com.ralvano.guichet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TabHost;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.ralvano.guichet.db.GuichetSQLite;
import com.ralvano.stubs.BodiesServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Test-side host: lets the real TabHost and LocalActivityManager start MainActivity's tabs under
 * Robolectric, and points the app at the stand-in bodies server, serving a copy of stubs/data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr", shadows = { AppTest.RealTabHost.class, AppTest.RealTabSpec.class })
public abstract class AppTest {

	/** Empty shadows, so that the real TabHost starts its intent tabs. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	protected BodiesServer server;
	/** The MainActivity launched last, to pause, resume or destroy it as the system does. */
	protected static ActivityController<MainActivity> mainController;
	protected Path serverFolder;

	@Before
	public void setUpHost() throws Exception {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		ReflectionHelpers.setStaticField(GuichetSQLite.class, "instance", null);
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityPreCreated(Activity activity, Bundle state) {
				Activity parent = ReflectionHelpers.getField(activity, "mParent");
				if (parent != null) {
					shadowOf(activity).setParent(parent);
				}
			}

			public void onActivityCreated(Activity activity, Bundle state) {}
			public void onActivityStarted(Activity activity) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
			public void onActivityDestroyed(Activity activity) {}
		});
		serverFolder = Files.createTempDirectory("bodies");
		for (String name : new String[] { "organismes_lastupdate.txt", "organismes_xml.xml" }) {
			Files.copy(Paths.get("stubs/data", name), serverFolder.resolve(name));
		}
		server = new BodiesServer(serverFolder);
		ReflectionHelpers.setStaticField(MainActivity.class, "BASE_URL", server.baseUrl());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected void setServerDate(String date) throws Exception {
		Files.write(serverFolder.resolve("organismes_lastupdate.txt"), date.getBytes(StandardCharsets.UTF_8));
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.ralvano.guichet", Context.MODE_PRIVATE);
	}

	/** Starts the launcher activity of a debuggable build and returns the MainActivity it opens. */
	protected static ActivityController<MainActivity> launch() {
		RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		return mainController = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
	}

	/** Launches the app and waits until the bodies from the server are listed. */
	protected static MainActivity launchAndDownload() {
		final MainActivity main = launch().get();
		waitFor(() -> prefs().contains("lastUpdateDate") && main.bodiesActivity.adapter.getCount() > 0);
		return main;
	}

	/** Waits until the tag has logged the message. */
	protected static void waitForLog(String tag, String message) {
		waitFor(() -> ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.startsWith(message)));
	}

	/** The alert dialogs showing with this title. */
	protected static List<AlertDialog> shownAlerts(String title) {
		List<AlertDialog> alerts = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing()
					&& title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				alerts.add((AlertDialog) dialog);
			}
		}
		return alerts;
	}

	/** Presses OK in the alert showing with this title. */
	protected static void confirm(String title) {
		shownAlerts(title).get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the app has started. */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting; logged: "
						+ ShadowLog.getLogs().stream().map(item -> item.tag + ": " + item.msg).collect(Collectors.toList()));
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
