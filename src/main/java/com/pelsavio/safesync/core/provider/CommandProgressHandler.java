/*
 * Passes download progress from the HTTP layer to an offline command's progress listener and keeps
 * the command's transfer file state in step.
 */
package com.pelsavio.safesync.core.provider;

class CommandProgressHandler implements ProgressCallback 
{
	final OfflineCommand command;
	
	CommandProgressHandler(OfflineCommand cmd)
	{
		command = cmd;
	}
	
	@Override
	public long getInterval() 
	{
		// Returns zero when the command has no progress listener.
		return null != command.listener2 ? command.listener2.getInterval() : 0;
	}

	@Override
	public void onProgress(long uuid, int progress) 
	{
		// With no listener, the transfer file's state and progress are left unchanged; the casts
		// need transferFile to be a TransferFileImpl.
		if(null != command.listener2) 
		{
			((TransferFileImpl)command.transferFile).setState(TransferProvider.TransferStatus.Run);
			((TransferFileImpl)command.transferFile).setProgress(progress);
			command.listener2.onProgress(command.transferFile, uuid);
		}
	}
}
