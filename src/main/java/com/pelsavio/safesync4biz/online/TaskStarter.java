package com.pelsavio.safesync4biz.online;

/**
 * Starts the upload task once onComplete fires.
 */
class TaskStarter implements LogoutCallback {

    final OnlineBaseFragment owner;

    TaskStarter(OnlineBaseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete() {
        owner.uploadTask.execute();
    }
}
