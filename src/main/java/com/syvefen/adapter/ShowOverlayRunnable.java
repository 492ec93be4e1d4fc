/*
 * Makes a grid cell's video indicator visible, run as the start action of its fade-in.
 */
package com.syvefen.adapter;

import android.view.View;

class ShowOverlayRunnable implements Runnable {

    final GridImageTarget owner;

    public ShowOverlayRunnable(final GridImageTarget owner) {
        this.owner = owner;
    }


    public void run() {
        this.owner.holder.videoIndicator.setVisibility(View.VISIBLE);
    }
}
