// Stand-in for the ShareSDK (OnekeyShare): opens Android's share chooser with the title, text and url; the other fields are taken and not shown.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
    private String title;
    private String text;
    private String url;

    public void disableSSOWhenAuthorize() {}

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {}

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Ignored here, so no picture goes with the share, unlike OnekeyShare, which attaches the
     * image at this path.
     */
    public void setImagePath(String imagePath) {}

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {}

    public void setSite(String site) {}

    public void setSiteUrl(String siteUrl) {}

    /** Opens a chooser for ACTION_SEND text/plain: subject = title, text = text + " " + url. */
    public void show(Context context) {
        String body = text == null ? "" : text;
        if (url != null) body = body.isEmpty() ? url : body + " " + url;
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, body);
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
