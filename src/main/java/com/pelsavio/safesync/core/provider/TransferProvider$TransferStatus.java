package com.pelsavio.safesync.core.provider;

/**
 * A new TransferFileImpl starts in Wait; progress callbacks move it to Run.
 */
public enum TransferProvider$TransferStatus
{

	Wait,

	Run,

	Success,

	Fail
}
