/*
 * Bus event with one flag; DiscoverFragment posts false on each resume.
 */
package com.syvefen.event;

public class SetStatusBarTransparencyEvent {

    public boolean transparent;

    public SetStatusBarTransparencyEvent(boolean isTransparent) {
        this.transparent = isTransparent;
    }

}
