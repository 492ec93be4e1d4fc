/*
 * Holds a list of Users in a public field, keeping the list it was given.
 */
package com.syvefen.activity;

import com.syvefen.model.User;

import java.util.List;

public class UserListHolder {
    public List<User> users;
    public UserListHolder(List<User> users) {
        this.users = users;
    }
}
