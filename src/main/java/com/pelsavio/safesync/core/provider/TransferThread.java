/*
 * Worker thread that keeps asking its TransferQueue for the next command and runs it. It stops
 * when the queue returns null, a stop is requested, or the queue is paused. A true result calls
 * onSuccess; a false result or an exception calls onFail, unless the command was cancelled.
 */
package com.pelsavio.safesync.core.provider;

import java.util.UUID;

final class TransferThread extends Thread {
    private final TransferProvider.TransferType type;
    private final TransferQueue queue;
    private final String uuid;
    private AbstractCommand currentCommand;
    private boolean stopped;

    TransferThread(final TransferProvider.TransferType type, final TransferQueue queue) {
        this.currentCommand = null;
        this.stopped = false;
        this.uuid = UUID.randomUUID().toString();
        this.type = type;
        this.queue = queue;
    }

    private void log(final String message) {
        SyncLog.debug("TransferThread", String.format("(%s): mUUID(%s) message(%s)", this.type.name(), this.uuid, message));
    }

    void breakRun() {
        this.log("breakRun");
        // The field is copied to a local first, because the worker thread may set it to null
        // between the null check and cancel().
        final AbstractCommand command = this.currentCommand;
        if (command != null) {
            command.cancel();
        }
    }

    @Override
    public void run() {
        while (!this.stopped) {
            this.currentCommand = this.queue.nextCommand();
            if (this.currentCommand == null) {
                break;
            }
            try {
                if (this.currentCommand.execute()) {
                    this.currentCommand.onSuccess();
                } else if (!this.currentCommand.getState().equals(AbstractCommand.CommandState.Cancelled)) {
                    this.currentCommand.onFail();
                }
            } catch (Exception e) {
                if (!this.currentCommand.getState().equals(AbstractCommand.CommandState.Cancelled)) {
                    this.currentCommand.onFail();
                }
            }
            // After a pause the command is reset and the loop ends, while its file stays in the
            // queue.
            if (this.queue.isPaused()) {
                this.currentCommand.reset();
                break;
            }
            // Cleared so that getCurrentCommand returns null between commands.
            this.currentCommand = null;
        }
        this.log("Worker Terminated");
    }

    AbstractCommand getCurrentCommand() {
        return this.currentCommand;
    }

    void stopRequest() {
        this.stopped = true;
    }
}
