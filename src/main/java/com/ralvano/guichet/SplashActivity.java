package com.ralvano.guichet;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.Menu;

import com.testflightapp.lib.TestFlight;

import java.util.Timer;
import java.util.TimerTask;

import lu.syvatix.deguichet.R;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TestFlight.takeOff(this.getApplication(), "YOUR_TESTFLIGHT_APP_TOKEN");

        setContentView(R.layout.activity_splash);

        // On debug mode, goto main activity instantly
        // On release mode, show the splash screen for 5 seconds

        boolean isDebuggable =  ( 0 != ( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );

        if(isDebuggable) {
            goToMainActivity();
        } else {
            final Timer timeoutTimer = new Timer();

            // The task cancels its timer on its first run, so despite the 5000 ms period the main
            // activity starts only once, 5 s after creation, unless Back has closed the splash.
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timeoutTimer.cancel();
                    if (!isFinishing()) {
                        goToMainActivity();
                    }
                }
            }, 5000, 5000);
        }
    }

    public void goToMainActivity() {
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(i);
        // finish() removes the splash from the back stack, so Back does not return to it.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.splash, menu);
        return true;
    }
    
}
