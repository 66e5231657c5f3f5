/*
 * Holds the arguments of one transfer-start notification as final fields, so that run() passes
 * exactly these values, plus the owner's transfer type, to the owner's listener.
 */
package com.pelsavio.safesync.core.provider;

class ProgressRunnable implements Runnable {
    final AbstractTransferProvider owner;
    final int type;
    final boolean resume;
    final TransferFile file;
    final int progress;
    final int index;
    final int total;

    ProgressRunnable(final AbstractTransferProvider owner, final int type, final boolean resume, final TransferFile file, final int progress, final int index, final int total) {
        this.owner = owner;
        this.type = type;
        this.resume = resume;
        this.file = file;
        this.progress = progress;
        this.index = index;
        this.total = total;
    }

    @Override
    public void run() {
        // The listener and transfer type are read from the owner when run() executes, not when the
        // object is built.
        this.owner.listener.startTransfer(this.owner.transferType, this.type, this.resume, this.file, this.progress, this.index, this.total);
    }
}
