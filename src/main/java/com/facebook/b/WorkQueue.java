/*
 * Sets the limits of a work queue: at most maxConcurrency jobs running at once on an Executor,
 * with a lock object, a pending list and a running count. With no arguments it allows 8, and the
 * one-argument form takes its executor from Settings.getExecutor().
 */
package com.facebook.b;

import com.facebook.Settings;

import java.util.concurrent.Executor;

class WorkQueue {
    private final int maxConcurrency;
    private final Executor executor;
    private final Object workLock;
    private WorkNode pendingJobs;
    private int runningCount;

    private WorkQueue(final int maxConcurrency, final Executor executor) {
        this.workLock = new Object();
        this.pendingJobs = null;
        this.runningCount = 0;
        this.maxConcurrency = maxConcurrency;
        this.executor = executor;
    }

    WorkQueue() {
        this(8);
    }

    WorkQueue(final int n) {
        this(n, Settings.getExecutor());
    }

    private final class WorkNode {

    }
}
