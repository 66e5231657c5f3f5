package com.pelsavio.safesync.core.provider;

/**
 * Selects which set of tasks a TransferProvider call works on.
 */
public enum TransferProvider$TransferType
{

	Upload,

	Download,

	Offline
}
