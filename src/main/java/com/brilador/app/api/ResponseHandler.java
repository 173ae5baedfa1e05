/*
 * Base for reply handlers: subclasses supply onResponse for success, and handleError turns the
 * error codes sendRequest passes on into user feedback. Code 9 shows the message of the first
 * entry in subErrors. Code 21 clears the stored session id, shows the session-failure text, opens
 * the login screen with type 1 and sends a broadcast. Parsing or UI failures are logged and go no
 * further.
 */
package com.brilador.app.api;

import android.content.Context;
import android.content.Intent;

import com.brilador.app.account.PJHLoginActivity;
import com.brilador.app.dialog.MessageDialog;
import com.brilador.app.errors.ErrorMessages;
import com.brilador.app.utils.AppPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ResponseHandler implements ResponseListener {

    public void handleError(Context context, String response){
        try {
            String errorCode = "";
            JSONObject result = new JSONObject(response);
            errorCode = result.getString("code");
            if ("9".equals(errorCode)) {
                JSONArray array = result.getJSONArray("subErrors");

                JSONObject j = (JSONObject) array.get(0);

                j.getString("code");

                MessageDialog.show(context, j.getString("message"));
            } else if ("21".equals(errorCode)) {
                String errorMsg = ErrorMessages.getMessage("sessionid.failure");

                AppPreferences.getInstance(context).setSessionId("");
                AppPreferences.getInstance(context).getString("action", "");

                MessageDialog.show(context, errorMsg);

                Intent intent = new Intent(context,PJHLoginActivity.class);
                intent.putExtra("type",1);

                context.startActivity(intent);

                Intent hIntent = new Intent("com.pjh.app.home");
                context.sendBroadcast(hIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
