package com.quabevia.mobile.view;

/**
 * Shows the fliper's next ad, moves the dots along and comes back after the flip interval. It
 * stops once the fliper has been released (no handler) or holds fewer than two ads.
 */
class FlipTask implements Runnable {

  private final AdsViewFliper fliper;

  FlipTask(AdsViewFliper fliper) {
    this.fliper = fliper;
  }

  @Override
  public void run() {
    if (fliper.handler == null || fliper.getChildCount() < 2) {
      return;
    }
    fliper.showNext();
    fliper.updateDots();
    // Removes any pending run first, so only one flip is ever queued.
    fliper.handler.removeCallbacks(this);
    fliper.handler.postDelayed(this, AdsViewFliper.FLIP_INTERVAL);
  }
}
