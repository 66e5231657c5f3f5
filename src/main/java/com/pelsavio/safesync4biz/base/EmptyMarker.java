/*
 * Empty class with no fields or methods, holding no state.
 */
package com.pelsavio.safesync4biz.base;

class EmptyMarker {
}
