// Stand-in for ShareSDK's platform class Platform (the SDK is not served by any registry): a share
// target with a name, and nested ShareParams, the share parameters a customize callback may change
// for that target.
package cn.sharesdk.framework;

import android.graphics.Bitmap;

public class Platform {

    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    /** The target's name, e.g. "QZone", "Wechat", "WechatMoments". */
    public String getName() {
        return name;
    }

    /** Share parameters: title, link and picture. */
    public static class ShareParams {

        private String title;
        private String url;
        private Bitmap image;

        public ShareParams(String title, String url) {
            this.title = title;
            this.url = url;
        }

        /** Sets the title. */
        public void setTitle(String title) {
            this.title = title;
        }

        /** Sets the link. */
        public void setUrl(String url) {
            this.url = url;
        }

        /** Sets the picture. */
        public void setImageData(Bitmap image) {
            this.image = image;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public Bitmap getImageData() {
            return image;
        }
    }
}
