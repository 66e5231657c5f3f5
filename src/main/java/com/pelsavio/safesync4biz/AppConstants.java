/*
 * Declares a final class that has no members and holds no constants.
 */
package com.pelsavio.safesync4biz;

public final class AppConstants {
}
