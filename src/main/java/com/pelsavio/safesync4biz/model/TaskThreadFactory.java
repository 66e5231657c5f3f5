package com.pelsavio.safesync4biz.model;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A {@link ThreadFactory} implementation for <code>AsyncTask</code> that numbers its threads.
 */
final class TaskThreadFactory implements ThreadFactory {
	private final AtomicInteger threadNumber = new AtomicInteger(1);

	@Override
	public Thread newThread(Runnable runnable) {
		// One factory is shared by all three executors, so the numbers start at 1 and stay unique
		// across them.
		return new Thread(runnable, "AsyncTask #" + threadNumber.getAndIncrement());
	}
}
