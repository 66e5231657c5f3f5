/*
 * Single-method contract for anything that can be asked to reload its content.
 */
package com.pelsavio.safesync4biz.callback;

public interface Reloadable {

    void reload();

}
