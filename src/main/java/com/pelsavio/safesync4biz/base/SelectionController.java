/*
 * Contract for tracking selected positions in a SparseBooleanArray: toggling single positions,
 * clearing, counting, and returning the selected items.
 */
package com.pelsavio.safesync4biz.base;

import android.util.SparseBooleanArray;

import java.util.ArrayList;

public interface SelectionController {
    public void setSelection(SparseBooleanArray selection);

    public void clearSelection();

    public int getSelectedCount();

    public void toggleItem(int position);

    public ArrayList getSelectedItems();

    public SparseBooleanArray getSelection();
}
