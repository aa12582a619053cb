// Stand-in for ShareSDK's one-key share builder OnekeyShare (the SDK is not served by any registry).
// No sharing service is rebuilt: it keeps what the caller sets, and show(Context) hands the text to
// the system share chooser (Intent.ACTION_SEND), after the customize callback has adjusted the
// parameters for that target.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {

    /** The name the system share chooser goes by when handed to the customize callback. */
    private static final String SYSTEM_CHOOSER = "System";

    private boolean ssoDisabled;
    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String url;
    private String comment;
    private String site;
    private String siteUrl;
    private ShareContentCustomizeCallback callback;

    /** Turns off single sign-on when authorizing; the stand-in records it. */
    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    /** Title. */
    public void setTitle(String title) {
        this.title = title;
    }

    /** Link of the title. */
    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    /** Text. */
    public void setText(String text) {
        this.text = text;
    }

    /** Picture address. */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** Link. */
    public void setUrl(String url) {
        this.url = url;
    }

    /** Comment. */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /** Site name. */
    public void setSite(String site) {
        this.site = site;
    }

    /** Site link. */
    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    /** Customize callback. */
    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.callback = callback;
    }

    /** Shows the system share chooser with the title, text and link. */
    public void show(Context context) {
        Platform.ShareParams params = new Platform.ShareParams(title, url != null ? url : titleUrl);
        if (callback != null) {
            callback.onShare(new Platform(SYSTEM_CHOOSER), params);
        }
        StringBuilder body = new StringBuilder();
        append(body, text);
        append(body, comment);
        append(body, params.getUrl());
        append(body, site);
        append(body, siteUrl);
        append(body, imageUrl);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        Intent chooser = Intent.createChooser(send, params.getTitle());
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    private static void append(StringBuilder body, String part) {
        if (part != null && !part.isEmpty() && body.indexOf(part) < 0) {
            body.append(body.length() > 0 ? "\n" : "").append(part);
        }
    }
}
