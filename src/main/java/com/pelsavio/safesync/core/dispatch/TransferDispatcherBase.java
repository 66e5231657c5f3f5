/*
 * Packs transfer details into an ItemState and hands it, with the tab and type, to the subclass's
 * onTransfer.
 */
package com.pelsavio.safesync.core.dispatch;

import com.pelsavio.safesync.core.response.ItemState;
import com.pelsavio.safesync.core.provider.TransferFile;
import com.pelsavio.safesync.core.provider.TransferProvider;

public abstract class TransferDispatcherBase
{
	public abstract void onTransfer(int tab, TransferProvider.TransferType type, ItemState state);

	public final void startTransfer(TransferProvider.TransferType type, int tab, boolean selected, TransferFile file, int side, int pos, int count)
	{
		// The arguments are reordered here: selected moves to the end of ItemState.create, and
		// onTransfer takes tab before type.
		onTransfer(tab, type, ItemState.create(file, side, pos, count, selected));
	}
}
