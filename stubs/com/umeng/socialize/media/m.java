// Stand-in for the Umeng share SDK's web-page media (not served; named as ShareHelper calls it).
package com.umeng.socialize.media;

public class m extends BaseMediaObject {

    public m(String url) {
        super(url);
    }
}
