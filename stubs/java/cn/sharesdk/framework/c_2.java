// Stand-in for ShareSDK's platform class, named "c_2" as the app's decompiled calls name it (the SDK
// is not served by any registry): a share target with a name (c()), and nested "a", the share
// parameters a customize callback may change for that target.
package cn.sharesdk.framework;

import android.graphics.Bitmap;

public class c_2 {

    private final String name;

    public c_2(String name) {
        this.name = name;
    }

    /** The target's name, e.g. "QZone", "Wechat", "WechatMoments". */
    public String c() {
        return name;
    }

    /** Share parameters: title, link and picture. */
    public static class a {

        private String title;
        private String url;
        private Bitmap image;

        public a(String title, String url) {
            this.title = title;
            this.url = url;
        }

        /** Sets the title. */
        public void d(String title) {
            this.title = title;
        }

        /** Sets the link. */
        public void e(String url) {
            this.url = url;
        }

        /** Sets the picture. */
        public void a(Bitmap image) {
            this.image = image;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public Bitmap getImage() {
            return image;
        }
    }
}
