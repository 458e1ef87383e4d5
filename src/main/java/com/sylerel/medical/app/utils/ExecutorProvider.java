/*
 * Shares one cached thread pool for background work across the app; the pool creates threads as
 * tasks need them and reuses idle ones.
 */
package com.sylerel.medical.app.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class ExecutorProvider {
    private static final Executor executor = Executors.newCachedThreadPool();

    public static Executor getExecutor() {
        return executor;
    }
}
