package com.testflightapp.lib;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the TestFlight SDK, a closed beta-testing service that cannot be had here. It only
 * logs the take-off; nothing is sent anywhere.
 */
public class TestFlight {

	public static void takeOff(Application application, String appToken) {
		Log.i("TestFlight", "takeOff for " + application.getPackageName());
	}
}
