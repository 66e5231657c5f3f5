package com.pelsavio.safesync4biz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

/**
 * Date picker for a share link's expiry date in the share setting dialog.
 */
public class ShareLinkDatePicker extends DatePicker
{
	public ShareLinkDatePicker(Context context)
	{
		super(context);
	}
	
	public ShareLinkDatePicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ShareLinkDatePicker(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
}
