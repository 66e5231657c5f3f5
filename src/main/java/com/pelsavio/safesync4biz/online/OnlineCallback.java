/*
 * Callback interface with a single onDone method.
 */
package com.pelsavio.safesync4biz.online;

public interface OnlineCallback
{

    public abstract void onDone();
}
