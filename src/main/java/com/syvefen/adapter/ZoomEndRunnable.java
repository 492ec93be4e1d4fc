package com.syvefen.adapter;

class ZoomEndRunnable implements Runnable {
    final ZoomClickListener listener;

    ZoomEndRunnable(ZoomClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shrinks after a 200 ms pause over 200 ms; the like or unlike request starts without waiting
     * for that.
     */
    @Override
    public void run() {
        listener.holder.likeButton
          .animate()
          .scaleX(1f)
          .scaleY(1f)
          .setStartDelay(200)
          .setDuration(200)
          .start();

        listener.adapter.toggleLike(listener.media, listener.holder);
    }
}
