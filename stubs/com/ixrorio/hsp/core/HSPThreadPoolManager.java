/*
 * Stand-in for the HSP platform SDK's HSPThreadPoolManager (com.ixrorio.hsp.core): a cached thread
 * pool for work that must leave the main thread.
 */
package com.ixrorio.hsp.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HSPThreadPoolManager {
	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	private HSPThreadPoolManager() {
	}

	public static void execute(Runnable task) {
		POOL.execute(task);
	}
}
