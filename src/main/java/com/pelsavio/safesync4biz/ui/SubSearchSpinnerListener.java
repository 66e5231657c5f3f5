/*
 * Spinner selection handler for SubSearchActivity that ignores the first selection after start and
 * any selection flagged by suppressSelection, clearing each flag as it is used.
 */
package com.pelsavio.safesync4biz.ui;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.pelsavio.safesync4biz.online.OnlineListFragment;

class SubSearchSpinnerListener implements AdapterView.OnItemSelectedListener
{
	final SubSearchActivity activity;

	SubSearchSpinnerListener( SubSearchActivity activity )
	{
		this.activity = activity;
	}
	
	@Override
	public void onItemSelected( AdapterView parent, View view, int position, long id )
	{
		if ( activity.started )
		{
			activity.started = false;
			return;
		}

		if ( activity.suppressSelection )
		{
			activity.suppressSelection = false;
			return;
		}

		// Position 0 leaves the activity; any higher position pops the fragment's back stack to
		// that position, so selecting position 2 calls popBackTo(2).
		switch ( position )
		{
			case 0:
				activity.finish();
				break;
			default:
			{
				// Assumes an OnlineListFragment; a null fragment makes the selection a no-op.
				Fragment fragment = activity.currentFragment();
				if ( fragment != null )
				{
					( (OnlineListFragment) fragment ).popBackTo( position );
				}
				break;
			}
		}
	}

	@Override
	public void onNothingSelected( AdapterView parent )
	{
	}
}
