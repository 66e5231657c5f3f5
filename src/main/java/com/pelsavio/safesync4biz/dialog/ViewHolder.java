/*
 * Caches one quality row's radio button and label so QualityAdapter can rebind recycled rows
 * without searching the view again; QualityAdapter fills both fields.
 */
package com.pelsavio.safesync4biz.dialog;

import android.support.v7.widget.AppCompatRadioButton;
import android.widget.TextView;

class ViewHolder {
    
    //===============================
    // Attributes
    //===============================
    final QualityAdapter adapter;
    AppCompatRadioButton radioButton;
    TextView nameView;
    
    //===============================
    // Constructor
    //===============================
    ViewHolder(QualityAdapter a) {
        adapter = a;
    }
    
}
