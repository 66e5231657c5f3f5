package com.pelsavio.safesync4biz.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Recycler view that shows an empty view while its adapter has no items and reports scroll
 * direction and reached edges to a PageChangeListener.
 */
public class AppRecyclerView extends RecyclerView
{
	private View emptyView = null;
	private final EmptyViewObserver emptyObserver = new EmptyViewObserver(this);
	
	/**
	 * Both are called by PageScrollListener, the one scroll listener this view registers itself.
	 */
	RecyclerView.OnScrollListener scrollListener = null;
	PageChangeListener pageListener = null;
	
	public AppRecyclerView(Context context)
	{
		this(context, null);
	}
	
	public AppRecyclerView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public AppRecyclerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		addOnScrollListener(new PageScrollListener(this));
	}
	
	@Override
	public void setAdapter(RecyclerView.Adapter adapter)
	{
		RecyclerView.Adapter oldAdapter = getAdapter();
		if(oldAdapter != null)
			oldAdapter.unregisterAdapterDataObserver(emptyObserver);
		
		super.setAdapter(adapter);
		
		if(adapter != null)
			adapter.registerAdapterDataObserver(emptyObserver);
		
		checkIfEmpty();
	}
	
	/**
	 * The empty view keeps its current visibility until the adapter's data next changes.
	 */
	public void setEmptyView(View view)
	{
		emptyView = view;
	}
	
	@Override
	public void setOnScrollListener(RecyclerView.OnScrollListener listener)
	{
		scrollListener = listener;
	}
	
	public void setOnDetectScrollListener(PageChangeListener listener)
	{
		pageListener = listener;
	}
	
	void checkIfEmpty()
	{
		if(emptyView != null && getAdapter() != null)
		{
			boolean empty = getAdapter().getItemCount() == 0;
			emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		}
	}
}
