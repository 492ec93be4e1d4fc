/*
 * Holds a single Tag in a public mutable field.
 */
package com.syvefen.activity;

import com.syvefen.model.Tag;

public class TagHolder {
    public Tag tag;

    public TagHolder(Tag tag) {
        this.tag = tag;
    }
}
