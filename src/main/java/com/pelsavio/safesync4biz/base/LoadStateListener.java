/*
 * Callback that receives the ViewerLoaderState a BitmapLoadTask reports after loading.
 */
package com.pelsavio.safesync4biz.base;

public interface LoadStateListener {
    
    public void onLoadStateChanged(BaseViewerLoader.ViewerLoaderState state);
}
