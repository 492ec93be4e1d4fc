/*
 * Posted by SendCommentButton on entering state 1 and run 2 s later, it returns the button to
 * state 0.
 */
package com.syvefen.view;

class ResetStateRunnable implements Runnable {

    final SendCommentButton button;

    ResetStateRunnable(SendCommentButton button) {
        this.button = button;
    }

    @Override
    public void run() {
        button.setCurrentState(0);
    }
}
