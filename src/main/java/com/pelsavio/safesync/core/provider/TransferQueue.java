/*
 * Keeps an ordered, persisted list of transfer files for one transfer type and drives a
 * TransferThread that pulls commands from it. Items are held in two views that are kept in step: a
 * list sorted by full name that gives the order, and a map keyed by lower-cased destination for
 * lookups. Each add or remove writes the map to SyncPreferences under the type's name. The worker
 * asks nextCommand for the first waiting or running file and stops itself when none is left.
 * pause, resume, clear and addAll start or stop the worker, and all non-private methods are
 * synchronized on the queue.
 */
package com.pelsavio.safesync.core.provider;

import android.annotation.SuppressLint;

import com.pelsavio.safesync.core.data.FullNameComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class TransferQueue {
    private final TransferProvider.TransferType type;
    private final CommandFactory commandFactory;
    private TransferThread workThread = null;
    private boolean running;
    /**
     * Both collections are also synchronized wrappers, because getItems hands the list itself to
     * callers.
     */
    private final List items;
    private final Map itemsByName;

    private boolean paused;

    TransferQueue(final TransferProvider.TransferType type, final CommandFactory commandFactory) {
        this.running = (this.paused = false);
        this.type = type;
        this.commandFactory = commandFactory;
        this.items = Collections.synchronizedList(new ArrayList());
        this.itemsByName = Collections.synchronizedMap(new HashMap());
        // load runs inside the constructor, so a restored queue may start its worker before the
        // constructor returns.
        this.load();
    }

    @SuppressWarnings("unchecked")
    private synchronized void load() {
        // The stored object is the destination map written by save, or nothing.
        final Map queueMap = (Map) SyncPreferences.getInstance().getObject(this.type.name());
        if (queueMap == null || queueMap.size() <= 0) {
            return;
        }
        for (final TransferFile file : (Collection<TransferFile>) queueMap.values()) {
            // Files that were waiting or running are reset to Wait with progress 0, so a transfer
            // cut off midway starts again from zero. Finished or failed entries keep their state.
            if (file.getStatus().equals(TransferProvider.TransferStatus.Wait) || file.getStatus().equals(TransferProvider.TransferStatus.Run)) {
                ((TransferFileImpl) file).setState(TransferProvider.TransferStatus.Wait);
                ((TransferFileImpl) file).setProgress(0);
            }
        }
        this.itemsByName.clear();
        this.itemsByName.putAll(queueMap);
        this.items.clear();
        this.items.addAll(queueMap.values());
        // The order comes from FullNameComparator, not from the order of the stored map.
        Collections.sort(this.items, new FullNameComparator());
        final boolean checkHostReachable = true;
        final NetworkChecker checker = NetworkChecker.getInstance();
        // The queue starts paused when the network is not usable, and host reachability is part of
        // that check. In that case only resume clears the flag and starts the worker.
        this.paused = !checker.isNetworkUsable(checkHostReachable);
        if (!this.paused) {
            this.startWorker();
        }
    }

    synchronized void save() {
        // An empty queue is stored as null, which load handles the same way as an empty map.
        if (this.itemsByName.size() > 0) {
            SyncPreferences.getInstance().putObject(this.type.name(), (Serializable) this.itemsByName);
        } else {
            SyncPreferences.getInstance().putObject(this.type.name(), null);
        }
    }

    @SuppressWarnings("unchecked")
    final synchronized AbstractCommand nextCommand() {
        for (final TransferFile file : (List<TransferFile>) this.items) {
            if (file.getStatus().equals(TransferProvider.TransferStatus.Wait) || file.getStatus().equals(TransferProvider.TransferStatus.Run)) {
                final boolean running = true;
                this.running = running;
                return this.commandFactory.createCommand(file);
            }
        }
        // This runs on the worker's own thread. stopWorker asks the worker to stop and drops the
        // reference, so the next addAll or resume creates a new thread.
        this.stopWorker();
        final boolean running = false;
        this.running = running;
        return null;
    }

    synchronized void addAll(final ArrayList files) {
        this.addItems(files);
        if (!this.paused) {
            this.startWorker();
        }
    }

    @SuppressLint({"DefaultLocale"})
    final synchronized boolean contains(final String destination) {
        return this.itemsByName.containsKey(destination.toLowerCase());
    }

    synchronized void remove(final TransferFile file) {
        if (file == null) {
            return;
        }
        if (this.workThread != null) {
            final AbstractCommand command = this.workThread.getCurrentCommand();
            // The running command is cancelled only when it belongs to this file and the file is
            // in Run state.
            if (command != null && command.getTransferFile().equals(file) && file.getStatus().equals(TransferProvider.TransferStatus.Run)) {
                this.workThread.breakRun();
            }
        }
        this.removeItem(file);
    }

    @SuppressLint({"DefaultLocale"})
    synchronized void removeByName(final String name) {
        if (name == null) {
            return;
        }
        final TransferFile file = (TransferFile) this.itemsByName.get(name.toLowerCase());
        if (file == null) {
            return;
        }
        this.removeItem(file);
        // Unlike remove, this breaks whatever command the worker is running whenever the named
        // file is in Run state, without checking which file that command belongs to.
        if (file.getStatus().equals(TransferProvider.TransferStatus.Run) && this.workThread != null) {
            this.workThread.breakRun();
        }
    }

    synchronized void clear() {
        this.stopWorker();
        this.removeAll();
        this.running = false;
    }

    synchronized boolean isPaused() {
        return this.paused;
    }

    synchronized boolean isRunning() {
        return this.running;
    }

    synchronized void pause() {
        if (this.paused) {
            return;
        }
        // The paused flag is set before the worker is stopped, so TransferThread sees it after the
        // current command and resets that command instead of moving on.
        this.paused = true;
        this.stopWorker();
    }

    synchronized void resume() {
        if (!this.paused) {
            return;
        }
        this.paused = false;
        this.startWorker();
    }

    final synchronized List getItems() {
        return this.items;
    }

    /**
     * True when the file is the last item or is not in the list. For example, with three items,
     * index 2 or -1 returns true, and index 0 or 1 returns false.
     */
    final synchronized boolean completeTransfer(final TransferFile file) {
        final int index = this.items.indexOf(file);
        return index == -1 || index == this.items.size() - 1;
    }

    @SuppressWarnings("unchecked")
    final synchronized boolean isFinished() {
        for (final TransferFile file : (List<TransferFile>) this.items) {
            if (file.getStatus().equals(TransferProvider.TransferStatus.Wait) || file.getStatus().equals(TransferProvider.TransferStatus.Run)) {
                final boolean b = false;
                return b;
            }
        }
        final boolean b = true;
        return b;
    }

    final synchronized int indexOf(final TransferFile file) {
        return this.items.indexOf(file);
    }

    private void log(final String message) {
        SyncLog.debug("TransferQueue", String.format("(%s): message(%s)", this.type.name(), message));
    }

    private void startWorker() {
        // A new thread is made when there is none, the old one has finished, or the old one is
        // interrupted. A live worker is reused, not duplicated.
        if (this.workThread == null || !this.workThread.isAlive() || this.workThread.isInterrupted()) {
            this.log("Start workThread");
            this.workThread = new TransferThread(this.type, this);
            this.workThread.start();
        }
    }

    private void stopWorker() {
        // breakRun cancels the current command and stopRequest ends the loop after it. The
        // reference is cleared so that the next startWorker builds a new thread.
        if (this.workThread != null && this.workThread.isAlive()) {
            this.log("Stop workThread");
            this.workThread.breakRun();
            this.workThread.stopRequest();
            this.workThread = null;
        }
    }

    @SuppressWarnings("unchecked")
    @SuppressLint({"DefaultLocale"})
    private void addItems(final ArrayList files) {
        // In the map, a later file with the same lower-cased destination replaces an earlier one,
        // but the list receives every file, duplicates included.
        final Map itemMap = Collections.synchronizedMap(new HashMap());
        for (final TransferFile file : (ArrayList<TransferFile>) files) {
            itemMap.put(file.getFullDestination().toLowerCase(), file);
        }
        this.items.addAll(files);
        this.itemsByName.putAll(itemMap);
        this.save();
    }

    @SuppressLint({"DefaultLocale"})
    private void removeItem(final TransferFile file) {
        this.items.remove(file);
        this.itemsByName.remove(file.getFullDestination().toLowerCase());
        this.save();
    }

    private void removeAll() {
        this.items.clear();
        this.itemsByName.clear();
        this.save();
    }
}
