package com.pelsavio.safesync4biz.online;

/**
 * Starts the upload task once onFinished fires.
 */
class TaskStarter implements HumyoSession {

    final OnlineBaseFragment owner;

    TaskStarter(OnlineBaseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onFinished() {
        owner.uploadTask.execute();
    }
}
