/*
 * Declares a single execute() operation taking no arguments and returning nothing.
 */
package com.pelsavio.safesync4biz.onlineviewer;

interface Action {
	void execute();
}
