package com.syvefen.event;

/**
 * Carries no data. Receivers can react only to its type.
 */
public class SignalEvent {
    public SignalEvent() {
    }
}
