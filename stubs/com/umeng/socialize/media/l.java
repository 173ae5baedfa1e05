// Stand-in for the Umeng share SDK's video media (not served; named as ShareHelper calls it).
package com.umeng.socialize.media;

public class l extends BaseMediaObject {

    public l(String videoUrl) {
        super(videoUrl);
    }
}
