package com.pelsavio.safesync4biz.model;

import android.os.Message;

import com.pelsavio.safesync4biz.util.AppUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>
 * <b>AsyncTask</b> allows to perform background operations and publish their results through a handler without having to manipulate threads
 * and/or handlers.
 * </p>
 * <p>
 * A task runs {@link #onPreExecute()} on the calling thread, then {@link #doInBackground} on the given executor. Its result is then passed to
 * {@link #onPostExecute(Object)}, or to {@link #onCancelled(Object)} if the task was cancelled.
 * </p>
 * <p>
 * The task can be executed only once (an exception will be thrown if a second execution is attempted.)
 * </p>
 */
public abstract class AsyncTask<Params, Progress, Result> {
	private static final ThreadFactory threadFactory = new TaskThreadFactory();
	/**
	 * The queue holds at most 10 waiting runnables, so the pool starts threads beyond its 5 core
	 * threads only once 10 are already waiting.
	 */
	private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(
			10);

	/**
	 * With 5 core threads, up to 128 threads and idle extra threads stopping after 1 second, a
	 * submission that finds 128 busy threads and a full queue drops the oldest queued runnable
	 * without any error.
	 */
	public static final Executor threadPoolExecutor = new ThreadPoolExecutor(5,
			128, 1, TimeUnit.SECONDS, workQueue, threadFactory,
			new ThreadPoolExecutor.DiscardOldestPolicy());
	/**
	 * Both choices run one task at a time: on SDK 11 and later each task is handed in turn to
	 * threadPoolExecutor, otherwise a single thread runs them.
	 */
	public static final Executor serialExecutor = (AppUtils.isSdkVersionAtLeast(11)) ? new SerialExecutor()
			: Executors.newSingleThreadExecutor(threadFactory);
	/**
	 * Runs at most two tasks at once; more submissions wait in an unbounded queue.
	 */
	public static final Executor fixedExecutor = Executors
			.newFixedThreadPool(2, threadFactory);

	private final AtomicBoolean cancelled = new AtomicBoolean();
	/**
	 * Set as soon as the worker's call() starts, so postResultIfNotInvoked never posts a second
	 * result for a task that already posts its own.
	 */
	final AtomicBoolean taskInvoked = new AtomicBoolean();

	/**
	 * Indicates the current status of the task. Each status will be set only once during the lifetime of a task.
	 */
	private volatile AsyncTask.Status status = AsyncTask.Status.PENDING;
	private final AsyncWorker worker = new TaskWorker(this);
	private final FutureTask future = new TaskFuture(this, worker);

	private static final InternalHandler handler = new InternalHandler();
	/**
	 * Tasks use the serial executor unless this is changed.
	 */
	private static volatile Executor defaultExecutor = serialExecutor;

	/**
	 * Override this method to perform a computation on a background thread. The specified parameters are the parameters passed to
	 * {@link #executeOnExecutor(Executor, Object...)} by the caller of this task.
	 * 
	 * @param params
	 *            The parameters of the task.
	 */
	protected abstract Result doInBackground(Params... params);

	/**
	 * Runs on the calling thread before {@link #doInBackground}.
	 * 
	 * @see #onPostExecute
	 * @see #doInBackground
	 */
	protected void onPreExecute() {
	}

	/**
	 * Runs after {@link #doInBackground} if the task was not cancelled.
	 * 
	 * @param result
	 *            The result of the operation computed by {@link #doInBackground}.
	 * @see #onPreExecute
	 * @see #doInBackground
	 */
	protected void onPostExecute(Result result) {
	}

	/**
	 * Runs when a progress message for this task is handled. The specified values are the values of that message.
	 * 
	 * @see #doInBackground
	 */
	protected void onProgressUpdate(Object... values) {
	}

	/**
	 * <p>
	 * Runs after {@link #cancel(boolean)} is invoked and {@link #doInBackground(Object[])} has finished.
	 * </p>
	 * <p>
	 * The default implementation simply invokes {@link #onCancelled()} and ignores the result.
	 * </p>
	 * 
	 * @param result
	 *            The result, if any, computed in {@link #doInBackground(Object[])}, can be null
	 * @see #cancel(boolean)
	 * @see #isCancelled()
	 */
	protected void onCancelled(Result result) {
		// Subclasses that override only the no-argument version never see the result.
		onCancelled();
	}

	/**
	 * <p>
	 * Invoked by the default implementation of {@link #onCancelled(Object)}.
	 * </p>
	 * 
	 * @see #onCancelled(Object)
	 * @see #cancel(boolean)
	 * @see #isCancelled()
	 */
	protected void onCancelled() {
	}

	/**
	 * Returns <tt>true</tt> if {@link #cancel(boolean)} was called on this task.
	 * 
	 * @return <tt>true</tt> if task was cancelled
	 * @see #cancel(boolean)
	 */
	public final boolean isCancelled() {
		return cancelled.get();
	}

	/**
	 * Marks this task as cancelled and attempts to cancel its execution. If the task has already started, then the
	 * <tt>mayInterruptIfRunning</tt> parameter determines whether the thread executing this task should be interrupted.
	 * <p>
	 * After this call, {@link #onCancelled(Object)} is invoked instead of {@link #onPostExecute(Object)} once the result is delivered.
	 * 
	 * @param mayInterruptIfRunning
	 *            <tt>true</tt> if the thread executing this task should be interrupted; otherwise, in-progress tasks are allowed to complete.
	 * @return <tt>false</tt> if the task could not be cancelled, typically because it has already completed normally; <tt>true</tt> otherwise
	 * @see #isCancelled()
	 * @see #onCancelled(Object)
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		// The flag is set before the future is cancelled and is kept even when cancel returns
		// false, so a result delivered afterwards still goes to onCancelled instead of
		// onPostExecute.
		cancelled.set(true);
		return future.cancel(mayInterruptIfRunning);
	}

	/**
	 * Posts only when call() never started, so each task delivers exactly one result to the
	 * handler.
	 */
	final void postResultIfNotInvoked(Object result) {
		if (!taskInvoked.get()) {
			postResult(result);
		}
	}

	/**
	 * What 1 makes the handler call finish with this result on the handler's thread; the result is
	 * returned so call() can also return it as the future's value.
	 */
	final Object postResult(Object result) {
		@SuppressWarnings("unchecked")
		Message message = handler.obtainMessage(1, new TaskMessage(this, result));
		message.sendToTarget();
		return result;
	}

	/**
	 * Executes the task with the specified parameters on the given executor. The task returns itself (this) so that the caller can keep a
	 * reference to it.
	 * 
	 * @param executor
	 *            The executor to use.
	 * @param params
	 *            The parameters of the task.
	 * @return This instance of AsyncTask.
	 * @throws IllegalStateException
	 *             If the task is already running or has already been executed.
	 */
	public final AsyncTask executeOnExecutor(Executor executor, Object... params) {
		if (status != AsyncTask.Status.PENDING) {
			switch (status) {
			case RUNNING:
				throw new IllegalStateException("Cannot execute task:" + " the task is already running.");
			case FINISHED:
				throw new IllegalStateException("Cannot execute task:" + " the task has already been executed "
						+ "(a task can be executed only once)");
			// Cannot happen here because PENDING is excluded by the check above.
			case PENDING:
				break;
			}
		}
		// Status is set before onPreExecute, so a second execute call from inside onPreExecute
		// throws.
		status = AsyncTask.Status.RUNNING;
		onPreExecute();
		// Params must be set before the future is submitted, because the worker reads them when it
		// runs.
		worker.params = params;
		executor.execute(future);
		return this;
	}

	/**
	 * Passes the result to {@link #onCancelled(Object)} if the task was cancelled, else to {@link #onPostExecute(Object)}, and marks the task
	 * finished.
	 * 
	 * @param result
	 *            The result of the operation computed by {@link #doInBackground}.
	 * @see #onPreExecute
	 * @see #doInBackground
	 * @see #onCancelled(Object)
	 */
	final void finish(Result result) {
		if (isCancelled()) {
			onCancelled(result);
		} else {
			onPostExecute(result);
		}
		// Status stays RUNNING while onCancelled or onPostExecute runs and becomes FINISHED only
		// after they return.
		status = AsyncTask.Status.FINISHED;
	}

	/**
	 * Indicates the current status of the task. Each status will be set only once during the lifetime of a task.
	 */
	enum Status {
		/**
		 * Indicates that the task has not been executed yet.
		 */
		PENDING,
		/**
		 * Indicates that the task is running.
		 */
		RUNNING,
		/**
		 * Indicates that the task's result has been delivered.
		 */
		FINISHED,
	}
}
