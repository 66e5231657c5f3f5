/*
 * Relays RecyclerView scrolls to the owning AppRecyclerView's scroll listener. It also turns
 * changes of the first visible position into page callbacks on that view's page listener. It
 * assumes a LinearLayoutManager and keeps the last first-visible position between calls to tell
 * the scroll direction.
 */
package com.pelsavio.safesync4biz.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * reports scroll direction and reached edges to the recycler view's page listener.
 *
 */
class PageScrollListener extends RecyclerView.OnScrollListener
{
	final AppRecyclerView recyclerView;
	private int lastFirstPosition = 0;
	
	PageScrollListener(AppRecyclerView view)
	{
		recyclerView = view;
	}
	
	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy)
	{
		// With an empty list nothing is relayed, and each listener is checked separately.
		int totalCount = this.recyclerView.getLayoutManager().getItemCount();
		
		if(totalCount > 0 && this.recyclerView.scrollListener != null)
			this.recyclerView.scrollListener.onScrolled(recyclerView, dx, dy);
		
		if(totalCount > 0 && this.recyclerView.pageListener != null)
		{
			int firstPosition = ((LinearLayoutManager)this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
			int visibleCount = ((LinearLayoutManager)this.recyclerView.getLayoutManager()).findLastVisibleItemPosition() - firstPosition + 1;
			dispatchPageChange(recyclerView, firstPosition, visibleCount, totalCount);
		}
	}
	
	private void dispatchPageChange(RecyclerView recyclerView,
			int firstPosition, int viewCount, int totalCount)
	{
		// Index of the last visible item, e.g. first 5 with 5 visible gives 9.
		int lastViewPositon = (firstPosition + viewCount - 1);
		
		// When the first position drops, the new first item is selected, and at position 0 it is
		// also reported removed. When it rises, the last visible item is unselected, and when that
		// is the final item (9 of a total of 10) it is also reported added. An unchanged position
		// only records the value.
		if(firstPosition < lastFirstPosition)
		{
			this.recyclerView.pageListener.onPageSelected(firstPosition);
			
			//reached the top
			if(firstPosition == 0)
				this.recyclerView.pageListener.onPageRemoved(firstPosition);
		}
		else if(firstPosition > lastFirstPosition)
		{
			this.recyclerView.pageListener.onPageUnselected(lastViewPositon);
			
			//reached the bottom
			if(lastViewPositon == totalCount - 1)
				this.recyclerView.pageListener.onPageAdded(lastViewPositon);
		}
		else if(firstPosition == lastFirstPosition)
		{
		}
		
		this.lastFirstPosition = firstPosition;
	}
}
