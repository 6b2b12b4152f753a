// Stand-in for the step counter library (com.today.step.lib, TodayStepCounter, not served here): the members the app calls.
package com.today.step.lib;

import android.app.Application;
import android.content.Intent;

public class TodayStepManager {
    /** Starts the step service, which then keeps counting while the app runs. */
    public static void startTodayStepService(Application application) {
        application.startService(new Intent(application, TodayStepService.class));
    }
}
