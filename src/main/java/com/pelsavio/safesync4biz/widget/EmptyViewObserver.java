/*
 * Asks an AppRecyclerView to check whether it is empty each time its adapter reports a full data
 * change through onChanged.
 */
package com.pelsavio.safesync4biz.widget;

import android.support.v7.widget.RecyclerView;

class EmptyViewObserver extends RecyclerView.AdapterDataObserver {
	
	final AppRecyclerView recyclerView;
	
	EmptyViewObserver(AppRecyclerView r) {
		recyclerView = r;
	}

    @Override
    public void onChanged() {
        super.onChanged();
        recyclerView.checkIfEmpty();
    }
    
}
