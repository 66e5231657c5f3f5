/*
 * Base for transfer providers: it owns a TransferQueue built for one transfer type, plus two local
 * lists, a normal one and an urgent one, that addToQueue fills and clearQueues empties together.
 * Subclasses implement onTasksLoaded and onTaskDone. Progress goes out through notifyListener,
 * which posts a ProgressRunnable on the handler only after setListener has supplied both a handler
 * and a listener. Whenever construction or a removal leaves the queue finished, the queue is
 * cleared.
 */
package com.pelsavio.safesync.core.provider;

import android.content.Context;
import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.TransferDispatcherBase;

import java.util.ArrayList;
import java.util.List;

abstract class AbstractTransferProvider implements CommandFactory {

	/**
	 * The queue receives this provider as its second argument. A queue that already reports
	 * finished on creation is cleared so the provider starts from an empty one.
	 */
	protected AbstractTransferProvider(TransferProvider.TransferType type) {
		transferType = type;
		transferManager = new TransferQueue(type, this);
		if (transferManager.isFinished()) {
			transferManager.clear();
		}
	}

	abstract protected void onTasksLoaded(ArrayList list);

	abstract protected void onTaskDone(int statusCode, TransferFile transFile, boolean success);

	protected void setListener(Handler attachedHandler, TransferDispatcherBase dispatchListener) {
		handler = attachedHandler;
		listener = dispatchListener;
	}

	/**
	 * Splits 0..100 into equal slices, one per queued item, and places the file within its own
	 * slice. With 4 items, fileIndex 1 and progress 50, step is 25 and delta is 12.5, so the
	 * result is 25 + 12.5 = 37.5, truncated to 37.
	 */
	protected int computeProgress(int fileIndex, int progress) {
		float step = 100;
		step /= transferManager.getItems().size();

		float delta = progress;
		delta /= 100;
		delta *= step;

		float currProgress = fileIndex;
		currProgress *= step;
		currProgress += delta;

		return (int) currProgress;
	}

	protected List getTasks() {
		return transferManager.getItems();
	}

	/**
	 * Null or empty lists are ignored. When the queue holds nothing, the pending and urgent lists
	 * are emptied first so entries from an earlier batch do not mix with the new one.
	 */
	protected void addTasks(ArrayList list) {
		if (list != null && list.size() > 0) {
			if (transferManager.getItems().size() == 0) {
				clearQueues();
			}
			transferManager.addAll(list);
		}
	}

	protected final boolean hasTask(String path) {
		return transferManager.contains(path);
	}

	protected void addTask(TransferFile file) {
		transferManager.remove(file);
		if (transferManager.isFinished()) {
			transferManager.clear();
		}
	}

	protected void removeTask(String path) {
		transferManager.removeByName(path);
		if (transferManager.isFinished()) {
			transferManager.clear();
		}
	}

	protected void clearTasks() {
		clearQueues();
		transferManager.clear();
	}

	protected void start() {
		transferManager.pause();
	}

	protected void stop() {
		transferManager.resume();
	}

	protected void restart() {
		clearTasks();
	}

	protected void clearQueues() {
		pendingTasks.clear();
		priorityTasks.clear();
	}

	protected boolean isReady() {
		return transferManager.isRunning();
	}

	protected void notifyListener(final int code, final boolean success, final TransferFile model,
			final int progress, final int step, final int total) {
		if (handler != null && listener != null) {
			handler.post(new ProgressRunnable(this, code, success, model, progress, step, total));
		}
	}

	protected void addToQueue(TransferFile file, boolean urgent) {
		if (urgent) {
			priorityTasks.add(file);
		} else {
			pendingTasks.add(file);
		}
	}

	/**
	 * Returns the live list itself, so a caller's changes affect what this provider holds.
	 */
	protected final ArrayList getQueue(boolean urgent) {
		return urgent ? priorityTasks : pendingTasks;
	}

	private final ArrayList pendingTasks = new ArrayList();
	private final ArrayList priorityTasks = new ArrayList();

	protected Handler handler = null;
	protected TransferDispatcherBase listener = null;
	protected final Context context = CoreFacade.getInstance().getContext();
	protected final TransferQueue transferManager;
	protected final TransferProvider.TransferType transferType;
}
