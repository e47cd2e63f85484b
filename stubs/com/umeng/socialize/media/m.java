// Stand-in for the share SDK's web-page media (a link with a title, a thumbnail and a
// description), under the minified name the app calls: b(title), a(thumb), a(description).
package com.umeng.socialize.media;

public class m {
    final String url;
    String title;
    String description;
    UMImage thumb;

    public m(String url) {
        this.url = url;
    }

    /** The title of the page. */
    public void b(String title) {
        this.title = title;
    }

    /** The thumbnail of the page. */
    public void a(UMImage thumb) {
        this.thumb = thumb;
    }

    /** The description of the page. */
    public void a(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public UMImage getThumb() {
        return thumb;
    }
}
