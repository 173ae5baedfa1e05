/*
 * A RecommandActivity whose home page is ApiConfig's invitation URL. Before returning that URL,
 * getHomeUrl stores urlType in AppPreferences under "url_type". applyNavBarJson keeps the parent's
 * handling, then parses the same JSON and prints any parse error instead of throwing it.
 */
package com.brilador.app.share;

import com.brilador.app.home.activity.RecommandActivity;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.AppPreferences;

import org.json.JSONObject;

public class ShareActivity extends RecommandActivity {

    /**
     * Public and read on every getHomeUrl call, so a value set before that call is the one stored.
     */
    public int urlType = 1;
    private ShareCallback callback = null;

    @Override
    public String getHomeUrl() {
        String invitationUrl = ApiConfig.invitationUrl;
        AppPreferences.getInstance(getApplicationContext()).putInt("url_type", urlType);
        return invitationUrl;
    }

    @Override
    public void applyNavBarJson(String jsonStr) {
        super.applyNavBarJson(jsonStr);
        try {
            JSONObject json = new JSONObject(jsonStr);
            json.getString("title");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }
}
