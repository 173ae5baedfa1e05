// Stand-in for the Umeng share SDK (not served): what the web, music and video media share (title, thumb, description);
// no platform is reached here, so the setters keep nothing.
package com.umeng.socialize.media;

public abstract class BaseMediaObject {

    protected BaseMediaObject(String url) {
    }

    /** Sets the title. */
    public void b(String title) {
    }

    /** Sets the thumbnail. */
    public void a(j thumb) {
    }

    /** Sets the description. */
    public void a(String description) {
    }
}
