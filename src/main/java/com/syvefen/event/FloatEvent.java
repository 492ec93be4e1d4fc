package com.syvefen.event;

/**
 * Event holding one float, which is fixed at construction.
 */
public class FloatEvent {
    private float value;

    public FloatEvent(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
