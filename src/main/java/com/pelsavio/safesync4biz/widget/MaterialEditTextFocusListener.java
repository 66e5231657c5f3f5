/*
 * Focus listener for MaterialEditText. It runs the floating-label animator forward on focus and in
 * reverse on loss when both label flags are on, and calls onFocusLost on loss if that is enabled.
 * It then forwards every event to any outer listener.
 */
package com.pelsavio.safesync4biz.widget;

import android.view.View;

class MaterialEditTextFocusListener implements View.OnFocusChangeListener
{
	final MaterialEditText editText;
	
	MaterialEditTextFocusListener(MaterialEditText editText)
	{
		this.editText = editText;
	}
	
	@Override
    public void onFocusChange(View v, boolean hasFocus)
	{
		if(editText.floatingLabelEnabled && editText.labelFocusEnabled)
		{
			if(hasFocus)
				editText.getLabelFocusAnimator().start();
			else
				editText.getLabelFocusAnimator().reverse();
		}
		
		if(editText.actOnFocusLost && !hasFocus)
			editText.onFocusLost();
		
		if(editText.outerFocusChangeListener != null)
			editText.outerFocusChangeListener.onFocusChange(v, hasFocus);
    }
}
