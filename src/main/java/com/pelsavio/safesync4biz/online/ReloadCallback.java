/*
 * When a node listing completes, asks the search fragment's activity callback to go back.
 */
package com.pelsavio.safesync4biz.online;

class ReloadCallback implements OnlineCallback {
	final SearchNameCallback owner;
	ReloadCallback(SearchNameCallback callback) {
		owner = callback;
	}
	@Override
	public void onDone() {
		owner.owner.mCallback.onBack();
	}
}
