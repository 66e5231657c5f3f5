/*
 * Declares an empty package-private class, PhotoPlaceholder, with no members.
 */
package com.pelsavio.safesync4biz.photo;

class PhotoPlaceholder {
}
