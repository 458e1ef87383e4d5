/*
 * Shortens an exception to its class name and the source position of its top stack frame.
 */
package com.sylerel.medical.app.utils;

public final class ExceptionFormatter {
    /**
     * The exception's class and the place it was thrown, e.g. "IOException at Detail.java:70".
     */
    public static String format(Exception e) {
        StackTraceElement[] trace = e.getStackTrace();
        // An empty stack trace leaves only the class name.
        String place = trace.length > 0 ? " at " + trace[0].getFileName() + ":" + trace[0].getLineNumber() : "";
        return e.getClass().getSimpleName() + place;
    }
}
