/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.pelsavio.safesync4biz.base;

class NoOpHolder {
}
