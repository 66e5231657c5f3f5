/*
 * Row-click handler for the quality list that reports the tapped position to the dialog's target
 * fragment.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.view.View;

class QualityClickListener implements View.OnClickListener {
    
    //===============================
    // Attributes
    //===============================
    final QualityAdapter adapter;
    final int index;
    
    //===============================
    // Constructor
    //===============================
    QualityClickListener(QualityAdapter adapter, int index) {
        this.adapter = adapter;
        this.index = index;
    }
    
    //===============================
    // Override Methods
    //===============================
    @Override
    public void onClick(View v) {
        // Only a change counts. With stored quality 0, tapping row 2 puts QualityIndex 2 in the
        // activity's intent and sends RESULT_OK, while tapping row 0 sends RESULT_CANCELED with no
        // new extra.
        if (index != adapter.selectedIndex) {
            adapter.dialog.getActivity().getIntent()
            .putExtra("QualityIndex", index);
            adapter.dialog.getTargetFragment().onActivityResult(adapter.dialog.getTargetRequestCode(), 
                    Activity.RESULT_OK, adapter.dialog.getActivity().getIntent());
            
        } else {
            adapter.dialog.getTargetFragment().onActivityResult(adapter.dialog.getTargetRequestCode(), 
                    Activity.RESULT_CANCELED, adapter.dialog.getActivity().getIntent());
        }
    }
    
}
