/*
 * Each run adds 50 to its count and posts an InvalidateViewTask on the activity's handler. It
 * reposts itself 50 ms later while the count is below 1050, so it runs 21 times.
 */
package com.zalbenor.darts;

class ProgressTicker implements Runnable {
  final NotifyMessageRunnable notifier;
  private int elapsed;

  ProgressTicker(NotifyMessageRunnable notifier) {
    super();
    this.notifier = notifier;
    this.elapsed = 0;
  }

  @Override
  public void run() {
    this.elapsed = this.elapsed + 50;
    this.notifier.outer.owner.activity.handler.post(new InvalidateViewTask(this));
    // Keep ticking every 50 ms until just past one second
    if (this.elapsed < 1050) {
      this.notifier.outer.owner.activity.handler.postDelayed(this, 50L);
    }
  }
}
