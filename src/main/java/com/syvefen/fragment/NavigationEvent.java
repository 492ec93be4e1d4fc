/*
 * Bus event naming the drawer item to open; the drawer sets user only for Profile.
 */
package com.syvefen.fragment;

import com.syvefen.model.User;

public class NavigationEvent {

  final NavigationDrawerFragment drawer;
  public int itemId;
  public User user;

  public NavigationEvent(NavigationDrawerFragment drawer, int itemId) {
    this.drawer = drawer;
    this.itemId = itemId;
  }
}
