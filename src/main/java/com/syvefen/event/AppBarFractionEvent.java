/*
 * Event carrying one float, fixed at construction and read through getValue.
 */
package com.syvefen.event;

public class AppBarFractionEvent {
    private float value;

    public AppBarFractionEvent(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
