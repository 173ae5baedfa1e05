/*
 * Fills a three-column grid inside the given root view with share-platform tiles, and shows that
 * view as a bottom dialog. The constructor builds all six tiles, then keeps only those whose name
 * appears in the ShareVO action's API list. It keeps them in that list's order and hands them to
 * ShareAdapter.
 */
package com.brilador.app.share;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brilador.app.R;
import com.brilador.app.dialog.DialogHelper;
import com.brilador.app.share.adapter.ShareAdapter;
import com.brilador.app.share.bean.ShareBean;
import com.brilador.app.share.bean.ShareVO;

import java.util.ArrayList;
import java.util.List;

public class ShareMenu implements View.OnClickListener {

    private View rootView;
    private Context context;
    private ShareVO shareData;
    private RecyclerView recyclerView;
    private ShareAdapter adapter;
    /**
     * Matched against the API list entries with exact, case-sensitive equals, so these strings
     * must match what getApiList returns.
     */
    private String[] platformNames = {"WEIXIN", "WEIXIN_CIRCLE", "SINA_WEIBO", "QQ", "QZONE", "SMS"};

    public ShareMenu(Context context, ShareVO shareData, View rootView) {
        this.context = context;
        this.rootView = rootView;
        this.shareData = shareData;
        setupPlatforms(context);
    }

    private void setupPlatforms(Context context) {
        List<ShareBean> data = new ArrayList<>();
        List<ShareBean> result = new ArrayList<>();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.share_recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        data.add(new ShareBean(R.mipmap.sharing_icon_weixin, platformNames[0]));
        data.add(new ShareBean(R.mipmap.sharing_icon_pyq, platformNames[1]));
        data.add(new ShareBean(R.mipmap.sharing_icon_weibo, platformNames[2]));
        data.add(new ShareBean(R.mipmap.sharing_icon_qq, platformNames[3]));
        data.add(new ShareBean(R.mipmap.sharing_icon_qqkj, platformNames[4]));
        data.add(new ShareBean(R.mipmap.sharing_icon_sms, platformNames[5]));
        // 只保留接口返回的平台
        List<String> list = shareData.getAction().getApiList();
        // The outer loop over the API list sets the tile order. Names with no tile are dropped,
        // and a name listed twice adds its tile twice. For example, ["QQ", "WEIXIN"] yields the QQ
        // tile and then the WEIXIN tile. A null list throws from the constructor.
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < data.size(); j++) {
                if (list.get(i).equals(data.get(j).getText())) {
                    result.add(data.get(j));
                }
            }
        }
        adapter = new ShareAdapter(context, result);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                return;
        }
    }

    public void show() {
        // Each call builds a dialog through DialogHelper.createBottomDialog around rootView and
        // shows it at once.
        DialogHelper.createBottomDialog(context, rootView).show();
    }

}
