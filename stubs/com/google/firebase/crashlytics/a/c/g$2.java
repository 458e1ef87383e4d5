/*
 * Stand-in for the crash-report SDK's task wrapper: runs the wrapped task.
 */
package com.google.firebase.crashlytics.a.c;

public class g$2 implements Runnable {
    private final Runnable task;

    public g$2(g worker, Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.run();
    }
}
