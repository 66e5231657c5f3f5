/*
 * Contract for a transfer engine that holds task lists and queues for each transfer type. The
 * engine is started, stopped and restarted as a whole and reports to a dispatcher through a given
 * Handler. Tasks are checked and removed by a UUID string.
 */
package com.pelsavio.safesync.core.provider;

import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.TransferDispatcherBase;

import java.util.ArrayList;
import java.util.List;

public interface TransferProvider {
	void start();
	
	void stop();
	
	void restart();
	
	void setListener(Handler handler, TransferDispatcherBase listener);
	
	boolean hasTask(TransferProvider.TransferType type, String uuid);
	
	void addTask(TransferProvider.TransferType type, TransferFile file);
	
	void addTasks(TransferProvider.TransferType type, ArrayList fileList);

	void removeTask(TransferProvider.TransferType type, String uuid);
	
	void clearTasks(TransferProvider.TransferType type);
	
	void clearQueues(TransferProvider.TransferType type);
	
	List getTasks(TransferProvider.TransferType type);
	
	ArrayList getQueue(TransferProvider.TransferType type, boolean history);
	
	boolean isReady(TransferProvider.TransferType type);

	enum TransferType
	{

		Upload,

		Download,

		Offline
	}

	/**
	 * TransferFileImpl starts in Wait, and CommandProgressHandler moves it to Run while progress
	 * arrives.
	 */
	enum TransferStatus
	{

		Wait,

		Run,

		Success,

		Fail
	}

	enum PictureQuality
	{

		Original,

		Medium,

		Low
	}
}
