/*
 * Carries the tapped tag from TagAdapter to subscribers on the bus.
 */
package com.syvefen.adapter;

import com.syvefen.model.Tag;

public class TagClickEvent {

    public Tag tag;

    public TagClickEvent(Tag tag) {
        this.tag = tag;
    }

}
