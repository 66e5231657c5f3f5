/*
 * Backs the image-quality list with one row per label, each holding a radio button that is checked
 * only for the position equal to the quality stored in AppPreferences. Each bind attaches a
 * QualityClickListener carrying the row position, which reports the choice through the owning
 * dialog.
 */
package com.pelsavio.safesync4biz.dialog;

import android.annotation.SuppressLint;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.data.AppPreferences;

class QualityAdapter extends BaseAdapter {
    
    //===============================
    // Attributes
    //===============================
    final ImageQualityDialogFragment dialog;
    /**
     * Read once in the constructor, so the checked row reflects the preference when the dialog
     * opened; a stored value outside the label range checks no row.
     */
    int selectedIndex = 0;
    
    private LayoutInflater inflater = null;
    
    private String[] qualityItems = null;
       
    //===============================
    // Constructor
    //===============================
    public QualityAdapter(ImageQualityDialogFragment host, 
            LayoutInflater inflater, String[] qualityItems) {
        dialog = host;
        this.inflater  = inflater;
        this.qualityItems = qualityItems;
        
        selectedIndex = AppPreferences.getInstance().getPictureQuality();
      
    }
    
    //===============================
    // Override Methods
    //===============================
    @Override
    public int getCount() {
        // qualityItems must be non-null; the count is exactly the number of labels given to the
        // dialog.
        return qualityItems.length;
    }

    @Override
    public Object getItem(int position) {
        return qualityItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //create view holder if needed
        ViewHolder holder = null;
        // Recycled rows reuse the holder kept in their tag, which avoids repeated findViewById
        // lookups.
        if (convertView == null) {
            //inflate
            convertView = inflater.inflate(R.layout.radiobutton_item, null);
            
            //create view holder
            holder = new ViewHolder(this);
            holder.radioButton = (AppCompatRadioButton) convertView.findViewById(R.id.item_radio);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_name);            

            convertView.setTag(holder);
        
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        //set radio button
        if (position == selectedIndex) {
            holder.radioButton.setChecked(true);
        } else {
            holder.radioButton.setChecked(false);
        }
        
        //set name
        holder.nameView.setText(qualityItems[position]);
        
        //set listener
        convertView.setOnClickListener(
                new QualityClickListener(this, position));
        
        return convertView;
    }
    
}
