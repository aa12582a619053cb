// Stand-in for ShareSDK's share-content customize callback ShareContentCustomizeCallback (the SDK is
// not served by any registry): lets the app adjust the share parameters for the target shared to.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
