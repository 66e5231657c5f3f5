/*
 * Mutable holder pairing a name with a label and an enabled flag; a new item has both strings null
 * and stays disabled until setEnabled(true) is called.
 */
package com.pelsavio.safesync.core.data;

public class NamedItem {
    private String name = null;
    private String label = null;
    private boolean enabled = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public boolean isEnabled() {
        return enabled;
    }
}
