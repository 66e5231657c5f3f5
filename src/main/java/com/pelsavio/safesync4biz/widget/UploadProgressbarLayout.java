/*
 * A bottom bar that shows upload progress from TransferInfo updates and hides itself a few seconds
 * after an upload finishes. updateProgress makes the bar visible, which slides it in if it was
 * GONE, then fills the arrow, message and progress children according to the message code. A
 * finished upload posts hideRunnable on a Handler three seconds later, and cancelHide removes that
 * pending run. Show and hide animation events go to listener objects built around this layout.
 */
package com.pelsavio.safesync4biz.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.model.TransferInfo;

public class UploadProgressbarLayout extends RelativeLayout
{
	private Animation inAnimation = null;
	private Animation outAnimation = null;
	/**
	 * 200 ms until initAnimations replaces it with the in-animation's duration.
	 */
	private long animDuration = 200;
	
	private ImageView arrowView = null;
	private TextView messageView = null;
	private ProgressBar progressBar = null;
	
	private Handler handler = null;
	private Runnable hideRunnable = null;
	
	UploadProgressListener eventListener = null;
	
	public UploadProgressbarLayout(Context context)
	{
		this(context, null);
	}
	
	public UploadProgressbarLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The no-argument Handler binds to the looper of the thread running the constructor, so
		// the delayed hide runs on that thread.
		handler = new Handler();
		hideRunnable = new HideProgressRunnable(this);
		initAnimations();
	}
	
	public void setOnEventListener(UploadProgressListener listener)
	{
		eventListener = listener;
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		// Children are looked up once the XML is inflated, and updateProgress needs all three to
		// exist.
		arrowView = (ImageView) findViewById(R.id.upload_arrow);
		messageView = (TextView) findViewById(R.id.upload_message);
		progressBar = (ProgressBar) findViewById(R.id.upload_progress);
	}
	
	@Override
	public void setVisibility(int visibility)
    {
		// Only changes between GONE and VISIBLE animate, and the animation starts before the new
		// visibility is applied.
		if(visibility == RelativeLayout.VISIBLE && getVisibility() == RelativeLayout.GONE)
		{
			this.startAnimation(inAnimation);
		}
		else if(visibility == RelativeLayout.GONE && getVisibility() == RelativeLayout.VISIBLE)
		{
			this.startAnimation(outAnimation);
		}
		
	    super.setVisibility(visibility);
    }
	
    private void initAnimations()
    {
    	inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.upload_progressbar_in_bottom);
    	inAnimation.setAnimationListener(new ProgressShowListener(this));
    	
    	outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.upload_progressbar_out_bottom);
    	outAnimation.setAnimationListener(new ProgressHideListener(this));
    	
    	animDuration = inAnimation.getDuration();
    }
    
    public void updateProgress(TransferInfo transferInfo)
    {
    	// Setting VISIBLE first means every code, including codes not handled below, shows the
    	// bar; only a change from GONE plays the slide-in.
    	setVisibility(View.VISIBLE);
    	int msg = transferInfo.getMessage();
    	
    	switch(msg)
    	{
    		// Code 12001 shows the arrow, a counter starting at 1 and the total progress. For
    		// example, index 2 of total size 5 formats 3 and 5 with the plural string, while a
    		// total of 1 uses the single-file string with just the counter.
    		case 12001:
    			arrowView.setVisibility(View.VISIBLE);
    			
    			if(transferInfo.getTotalSize() > 1)
    			{
    				messageView.setText(getContext().getString(R.string.upload_files_msg,
    						transferInfo.getIndex() + 1, transferInfo.getTotalSize()));
    			}
    			else
    			{
    				messageView.setText(getContext().getString(R.string.upload_file_msg,
    						transferInfo.getIndex() + 1));
    			}
    			
    			messageView.setVisibility(View.VISIBLE);
    			progressBar.setProgress(transferInfo.getTotalProgress());
    			progressBar.setVisibility(View.VISIBLE);
    			return;
    			
    		// Codes 12002 and 12003 behave the same way. Only a finished transfer switches to the
    		// completion message, fills the bar to 100, hides it and schedules the hide. An
    		// unfinished one changes nothing beyond visibility.
    		case 12002:
    			if(transferInfo.isFinish())
    			{
    				arrowView.setVisibility(View.GONE);
    				
        			if(transferInfo.getTotalSize() > 1)
        			{
        				messageView.setText(getContext().getString(R.string.upload_files_complete_msg,
        	    				transferInfo.getTotalSize()));
        			}
        			else
        			{
        				messageView.setText(getContext().getString(R.string.upload_file_complete_msg,
        						transferInfo.getTotalSize()));
        			}
        			
        			messageView.setVisibility(View.VISIBLE);
        			progressBar.setProgress(100);
        			progressBar.setVisibility(View.GONE);
        			// hideRunnable runs after 3000 ms unless cancelHide removes it first.
        			handler.postDelayed(hideRunnable, 3000);
        			return;
    			}
    			break;
    			
    		case 12003:
    			if(transferInfo.isFinish())
    			{
    				arrowView.setVisibility(View.GONE);
    				
        			if(transferInfo.getTotalSize() > 1)
        			{
        				messageView.setText(getContext().getString(R.string.upload_files_complete_msg,
        	    				transferInfo.getTotalSize()));
        			}
        			else
        			{
        				messageView.setText(getContext().getString(R.string.upload_file_complete_msg,
        						transferInfo.getTotalSize()));
        			}
        			
        			messageView.setVisibility(View.VISIBLE);
        			progressBar.setProgress(100);
        			progressBar.setVisibility(View.GONE);
        			handler.postDelayed(hideRunnable, 3000);
        			return;
    			}
    			break;
    	}
    }
    
    /**
     * Removes only pending runs of this layout's hideRunnable, leaving the current visibility as
     * it is.
     */
    public void cancelHide()
    {
    	handler.removeCallbacks(hideRunnable);
    }
    
    public long getAnimDuration()
	{
		return animDuration;
	}
}
