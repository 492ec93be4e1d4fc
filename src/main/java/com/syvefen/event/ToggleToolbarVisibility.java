/*
 * Event type carrying one flag for the toolbar's visibility.
 */
package com.syvefen.event;

public class ToggleToolbarVisibility {

    public boolean visible;

    public ToggleToolbarVisibility(boolean visible) {
        this.visible = visible;
    }

}
