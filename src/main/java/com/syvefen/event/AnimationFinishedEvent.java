/*
 * Field-less event; only its type carries meaning for subscribers.
 */
package com.syvefen.event;

public class AnimationFinishedEvent {
    public AnimationFinishedEvent() {}
}
