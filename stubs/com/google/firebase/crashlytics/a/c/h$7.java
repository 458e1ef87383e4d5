/*
 * Stand-in for the crash-report SDK's task that records a non-fatal error: it logs the error with
 * its time and thread.
 */
package com.google.firebase.crashlytics.a.c;

import android.util.Log;

import java.util.Date;

public class h$7 implements Runnable {
    private final Date date;
    private final Throwable error;
    private final Thread thread;

    public h$7(h controller, Date date, Throwable error, Thread thread) {
        this.date = date;
        this.error = error;
        this.thread = thread;
    }

    @Override
    public void run() {
        Log.e("CrashReport", "non-fatal at " + date + " on " + thread.getName(), error);
    }
}
