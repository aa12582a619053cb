package com.ixretor.phoneapp.covninetbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * One banner page: createView builds its view, then bindData fills it with the item at position.
 */
public interface BannerHolder<T> {

    View createView(Context context);

    void bindData(Context context, int position, T data);
}
