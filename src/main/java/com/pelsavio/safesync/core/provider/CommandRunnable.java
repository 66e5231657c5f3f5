/*
 * When run, cancels the HTTP call that belongs to the command, looked up by the command's name.
 */
package com.pelsavio.safesync.core.provider;

class CommandRunnable implements Runnable {
	final AbstractCommand command;
	
	CommandRunnable(AbstractCommand cmd) {
		command = cmd;
	}

	@Override
	public void run() {
		command.httpManager.cancelCall(command.name);
	}
}
