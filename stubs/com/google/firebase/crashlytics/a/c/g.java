/*
 * Stand-in for the crash-report SDK's background worker: runs each task it is given at once.
 */
package com.google.firebase.crashlytics.a.c;

public class g {
    public void a(Runnable task) {
        task.run();
    }
}
