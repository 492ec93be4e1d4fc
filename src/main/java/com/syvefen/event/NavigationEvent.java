/*
 * Field-less event; subscribers act on its arrival alone.
 */
package com.syvefen.event;

public class NavigationEvent {
    public NavigationEvent() {}
}
