/*
 * Event wrapping a single Media object in a public, mutable field.
 */
package com.syvefen.event;

import com.syvefen.model.Media;

public class MediaEvent {
    public Media media;

    public MediaEvent(Media media) {
        this.media = media;
    }
}
