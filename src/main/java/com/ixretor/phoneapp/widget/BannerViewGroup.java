/*
 * Extends ViewPager with two constructors that hand their arguments straight to the parent, so
 * paging, layout and touch handling are ViewPager's own.
 */
package com.ixretor.phoneapp.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewConfiguration;

public class BannerViewGroup extends ViewPager {

    public BannerViewGroup(Context context) {
        super(context);
        ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public BannerViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
