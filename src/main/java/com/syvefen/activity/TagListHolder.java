/*
 * Holds a list of Tags in a public field, keeping the list it was given.
 */
package com.syvefen.activity;

import com.syvefen.model.Tag;

import java.util.List;

public class TagListHolder {
    public List<Tag> tags;

    public TagListHolder(List<Tag> tags) {
        this.tags = tags;
    }
}
