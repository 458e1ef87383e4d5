/*
 * Stand-in for the crash-report SDK's controller: f_3 is the worker that its tasks (h$7) run on.
 */
package com.google.firebase.crashlytics.a.c;

public class h {
    public final g f_3 = new g();
}
