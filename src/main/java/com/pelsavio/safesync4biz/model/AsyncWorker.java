/*
 * Callable base that holds the parameters executeOnExecutor stores for TaskWorker to pass to
 * doInBackground.
 */
package com.pelsavio.safesync4biz.model;

import java.util.concurrent.Callable;

abstract class AsyncWorker implements Callable {
	Object[] params;
}
