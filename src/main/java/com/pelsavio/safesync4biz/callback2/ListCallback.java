/*
 * Callback interface that hands a finished, untyped ArrayList to its listener.
 */
package com.pelsavio.safesync4biz.callback2;

import java.util.ArrayList;

public interface ListCallback {
    
    void onListReady(ArrayList data);

}
