// Stand-in for ShareSDK's share-content customize callback, named "e" as the app's decompiled calls
// name it (the SDK is not served by any registry): lets the app adjust the share parameters for the
// target shared to.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.c_2;

public interface e {

    void a(c_2 platform, c_2.a paramsToShare);
}
