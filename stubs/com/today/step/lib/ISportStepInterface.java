// Stand-in for the step counter library (com.today.step.lib, TodayStepCounter, not served here): the members the app calls.
package com.today.step.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** The step service's interface (AIDL in the library): today's steps so far. */
public interface ISportStepInterface extends IInterface {
    int getCurrentTimeSportStep() throws RemoteException;

    abstract class Stub extends Binder implements ISportStepInterface {
        /** The binder's interface when it is a step service's (same process), else null, as AIDL's asInterface. */
        public static ISportStepInterface asInterface(IBinder binder) {
            return binder instanceof ISportStepInterface ? (ISportStepInterface) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
