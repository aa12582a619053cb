/*
 * Scroller that ignores any requested duration and scrolls for a settable time, 800 ms by default,
 * or for zero time when the instant flag is set.
 */
package com.ixretor.phoneapp.covninetbanner;

import android.content.Context;
import android.widget.Scroller;

public class BannerScroller extends Scroller {
    private boolean instant;
    private int duration = 800;

    public BannerScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Without this override the four-argument form would use Scroller's own default duration.
        super.startScroll(startX, startY, dx, dy, instant ? 0 : duration);
    }

    // The requested duration is ignored in favour of the configured one
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, instant ? 0 : this.duration);
    }

    public int getScrollDuration() {
        return duration;
    }

    /**
     * A new value applies from the next startScroll onward. A scroll already running keeps the
     * duration it started with.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }
}
