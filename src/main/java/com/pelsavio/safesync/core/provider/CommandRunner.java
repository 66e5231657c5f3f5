/*
 * Runs the given DeleteCommand's execute on whatever thread runs this object, printing and
 * swallowing any exception so the caller never sees a failure.
 */
package com.pelsavio.safesync.core.provider;

class CommandRunner implements Runnable {
	final UploadCommand transfer;
	final DeleteCommand command;

	CommandRunner(UploadCommand transfer, DeleteCommand command) {
		this.transfer = transfer;
		this.command = command;
	}

	@Override
	public void run() {
		try {
			command.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
