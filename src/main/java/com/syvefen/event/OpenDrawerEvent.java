package com.syvefen.event;

/**
 * Post this event to open the Navigation Drawer from Fragments
 * that don't hold a reference to it.
 */
public class OpenDrawerEvent { }
