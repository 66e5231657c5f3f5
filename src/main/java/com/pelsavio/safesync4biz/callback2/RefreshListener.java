/*
 * Single-method listener, called with no arguments when a refresh is requested.
 */
package com.pelsavio.safesync4biz.callback2;

public interface RefreshListener
{
    public abstract void onRefresh();
}
