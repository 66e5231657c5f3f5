/*
 * Lazily created singleton that maps Upload, Download and Offline to their own provider objects,
 * all built in the constructor. Every public method looks up the provider for the given type and
 * delegates to it. setListener, start, stop and restart instead loop over all transfer types in
 * enum order and call each provider in turn.
 */
package com.pelsavio.safesync.core.provider;

import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.TransferDispatcherBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class TransferProviderImpl implements TransferProvider {
    /**
     * Volatile, so the double-checked locking in getInstance gives other threads a fully
     * constructed object.
     */
    private static volatile TransferProviderImpl instance = null;

    /**
     * Keyed by TransferType. Because the map uses raw types, every lookup below is cast to
     * AbstractTransferProvider.
     */
    private HashMap transfers = null;

    private TransferProviderImpl() {
        this.transfers = new HashMap();
        // Only Upload, Download and Offline get an entry, and the loops below expect every
        // TransferType value to have one.
        for (final TransferType type : TransferType.values()) {
            if (type.equals(TransferType.Upload)) {
                this.transfers.put(type, new UploadTransfer(type));
            } else if (type.equals(TransferType.Download)) {
                this.transfers.put(type, new DownloadTransfer(type));
            } else if (type.equals(TransferType.Offline)) {
                this.transfers.put(type, new OfflineTransferProvider(type));
            }
        }
    }

    /**
     * The first check avoids locking once the instance exists. The second check, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    static TransferProviderImpl getInstance() {
        if (instance == null) {
            synchronized (TransferProviderImpl.class) {
                if (instance == null) {
                    instance = new TransferProviderImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void setListener(final Handler handler, final TransferDispatcherBase listener) {
        // Every per-type provider receives the same handler and listener.
        for (final TransferType type : TransferType.values()) {
            ((AbstractTransferProvider) this.transfers.get(type)).setListener(handler, listener);
        }
    }

    @Override
    public List getTasks(final TransferType type) {
        return ((AbstractTransferProvider) this.transfers.get(type)).getTasks();
    }

    @Override
    public void addTasks(final TransferType type, final ArrayList files) {
        // A null list is ignored here, while an empty list is still passed on to the provider.
        if (files != null) {
            ((AbstractTransferProvider) this.transfers.get(type)).addTasks(files);
        }
    }

    @Override
    public boolean hasTask(final TransferType type, final String destination) {
        return ((AbstractTransferProvider) this.transfers.get(type)).hasTask(destination);
    }

    @Override
    public void addTask(final TransferType type, final TransferFile file) {
        ((AbstractTransferProvider) this.transfers.get(type)).addTask(file);
    }

    @Override
    public void removeTask(final TransferType type, final String destination) {
        ((AbstractTransferProvider) this.transfers.get(type)).removeTask(destination);
    }

    @Override
    public void clearTasks(final TransferType type) {
        ((AbstractTransferProvider) this.transfers.get(type)).clearTasks();
    }

    @Override
    public void start() {
        // Providers are started one type at a time in enum declaration order, and stop and restart
        // use the same order.
        for (final TransferType type : TransferType.values()) {
            ((AbstractTransferProvider) this.transfers.get(type)).start();
        }
    }

    @Override
    public void stop() {
        for (final TransferType type : TransferType.values()) {
            ((AbstractTransferProvider) this.transfers.get(type)).stop();
        }
    }

    @Override
    public void restart() {
        for (final TransferType type : TransferType.values()) {
            ((AbstractTransferProvider) this.transfers.get(type)).restart();
        }
    }

    @Override
    public ArrayList getQueue(final TransferType type, final boolean good) {
        return ((AbstractTransferProvider) this.transfers.get(type)).getQueue(good);
    }

    @Override
    public void clearQueues(final TransferType type) {
        ((AbstractTransferProvider) this.transfers.get(type)).clearQueues();
    }

    @Override
    public boolean isReady(final TransferType type) {
        return ((AbstractTransferProvider) this.transfers.get(type)).isReady();
    }
}
