/*
 * Receives share results from the WeChat SDK through the Umeng callback base class, turns each
 * result code into a status, tells the rest of the app by broadcast and shows a toast before
 * closing. onResp first maps the code to 1, 0, -1 or -2, then picks the toast text from that
 * status, then calls finish. Only success and cancel send the broadcast on action
 * com.brilador.app.share.ACTION with extras shareType and status.
 */
package com.brilador.app.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.brilador.app.share.ShareHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信分享Activity
 */
public class WXEntryActivity extends WXCallbackActivity{

    private IWXAPI wxApi;
    private static long pendingTimestamp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls see the new one rather than the
        // one that started the activity.
        setIntent(intent);
        handleIntent();
    }

    private void handleIntent() {
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        int status;
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                status = 1;
                Intent intent = new Intent("com.brilador.app.share.ACTION");
                // On success, shareType follows ShareHelper.shareMode. The cancel branch below
                // always reports SHARE_TYPE_WEIXIN.
                if(ShareHelper.shareMode == ShareHelper.SHARE_TYPE_WEIXIN){
                    intent.putExtra("shareType", ShareHelper.SHARE_TYPE_WEIXIN);
                }else {
                    intent.putExtra("shareType", ShareHelper.SHARE_TYPE_WEIXIN_CIRCLE);
                }
                intent.putExtra("status", status);
                sendBroadcast(intent);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                status = 0;
                Intent intent1 = new Intent("com.brilador.app.share.ACTION");
                intent1.putExtra("shareType", ShareHelper.SHARE_TYPE_WEIXIN);
                intent1.putExtra("status", status);
                sendBroadcast(intent1);
                break;
            // Denied and unknown codes set a status but send no broadcast, so listeners hear
            // nothing for them.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                status = -1;
                break;
            default:
                status = -2;
                break;
        }

        String text = "";
        switch (status){
            case -1:
                text = "分享被拒绝";
                break;
            case 0:
                text = "分享取消";
                break;
            case 1:
                text = "分享成功";
                break;
            default:
                text = "分享返回";
                break;
        }

        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        // Every response path reaches here, so the activity closes after each result.
        finish();
    }
}
