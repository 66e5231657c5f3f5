/*
 * Runs offline transfers. onTasksLoaded passes the loaded jobs straight to addTasks, and each task
 * runs as an OfflineCommand wired to this provider's one callback and one progress listener. Both
 * of those report back through onTaskDone.
 */
package com.pelsavio.safesync.core.provider;

import java.util.ArrayList;

final class OfflineTransferProvider extends AbstractTransferProvider {
    
    private TransferListener callback = new OfflineTransferCallback(this);
    
    private TransferProgressListener progressListener = new OfflineProgressListener(this);
    
    
    
    OfflineTransferProvider(TransferProvider.TransferType type) {
        super(type);
    }

    @Override
    protected void onTasksLoaded(ArrayList jobList) {
        addTasks(jobList);
    }

    @Override
    protected void onTaskDone(int result, TransferFile task, boolean more) {
        // 12015 and 12016 save the manager state and requeue the task with true or false. Progress
        // code 12014 falls to default and only notifies.
        switch (result) {
        case 12015:
            transferManager.save();
            addToQueue(task, true);
            break;
        case 12016:
            transferManager.save();
            addToQueue(task, false);
            break;
        default:
            break;
        }
        int totalSize = transferManager.getItems().size();
        int index = transferManager.indexOf(task);
        int progress = computeProgress(index, task.getProgress());
        if (totalSize > 0) {
            notifyListener(result, more, task, index, totalSize, progress);
        }
        // Notification runs before the clear, so index and totalSize still include the finished
        // task. The clear happens only when completeTransfer reported true.
        if (more) {
            transferManager.clear();
        }
    }



    @Override
    public AbstractCommand createCommand(TransferFile task) {
        return new OfflineCommand(task, callback, progressListener);
    }



}
