/*
 * Turns spinner picks in SubActivity into navigation: position 0 finishes the activity, and any
 * other position pops the current OnlineListFragment back to that level.
 */
package com.pelsavio.safesync4biz.ui;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.pelsavio.safesync4biz.online.OnlineListFragment;

class SubSpinnerListener implements AdapterView.OnItemSelectedListener {
    final SubActivity activity;

    SubSpinnerListener(SubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> pAdapterView, View pView, int pPosition, long id) {
        // Selections set by the activity itself are swallowed: each flag is cleared after skipping
        // exactly one callback.
        if (activity.openedFromNode) {
            activity.openedFromNode=false;
            return;
        }

        if ( activity.spinnerSelectionChanged) {
            activity.spinnerSelectionChanged= false;
            return;
        }

        switch (pPosition) {
            case 0:
                activity.finish() ;
                break ;

            default:
                // With no current fragment, a pick past position 0 does nothing.
                Fragment frg = activity.getCurrentFragment() ;
                if ( frg != null ) {
                    ((OnlineListFragment) frg).popBackTo(pPosition);
                }
                break ;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> pAdapterView) {

    }
}
