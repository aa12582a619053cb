package com.ixretor.phoneapp.covninetbanner.holder;

/**
 * Makes a new {@link BannerHolder} for each banner page.
 */
public interface HolderCreator {

    Object createHolder();
}
