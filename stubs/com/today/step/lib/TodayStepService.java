// Stand-in for the step counter library (com.today.step.lib, TodayStepCounter, not served here): the members the app calls.
package com.today.step.lib;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The step service. It holds no steps of its own: the steps that the step sensor would report are handed to it by a
 * test or a run ({@link #addSteps}), and a bound client reads today's total through {@link ISportStepInterface}.
 */
public class TodayStepService extends Service {
    private static int todaySteps;

    /** Steps walked, as the sensor would report them. */
    public static synchronized void addSteps(int steps) {
        todaySteps += steps;
    }

    static synchronized int today() {
        return todaySteps;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ISportStepInterface.Stub() {
            @Override
            public int getCurrentTimeSportStep() {
                return today();
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
