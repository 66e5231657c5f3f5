/*
 * Untyped carrier of a string key, a string tag and an arbitrary value; the response classes read
 * the value, and NamedPage also reads the tag, then cast the value to the type they expect.
 */
package com.pelsavio.safesync.core.data;

public final class Parcel {
    private String key = null;
    private String tag = null;
    private Object value = null;
    
    public void setKey(String key) {
        this.key = key;
    }
    
    public final String getKey() {
        return this.key;
    }
    
    public void setTag(String tag) {
        this.tag = tag;
    }
    
    public final String getTag() {
        return this.tag;
    }
    
    public void setValue(Object value) {
        this.value = value;
    }
    
    public final Object getValue() {
        return this.value;
    }
}
