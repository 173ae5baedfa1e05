// Stand-in for the Umeng share SDK's music media (not served; named as ShareHelper calls it).
package com.umeng.socialize.media;

public class n extends BaseMediaObject {

    public n(String musicUrl) {
        super(musicUrl);
    }

    /** Sets the page the music links to. */
    public void c(String targetUrl) {
    }
}
