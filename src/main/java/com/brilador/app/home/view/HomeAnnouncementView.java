/*
 * Home-screen strip that shows the latest notice's title. createView inflates the strip and
 * registers both text views with onClick; bindData fills in the title and keeps the article id. A
 * tap opens RecommandActivity with type 8, and a tap on the title also passes that id. createView
 * must run before bindData, which writes into the views it found.
 */
package com.brilador.app.home.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brilador.app.R;
import com.brilador.app.home.activity.RecommandActivity;
import com.brilador.app.home.bean.BaseVO;
import com.brilador.app.home.bean.HomeNewVO;

public class HomeAnnouncementView extends HomeView implements View.OnClickListener {

    private TextView tvAnnouncement;
    private TextView tvMore;
    private String articleId;

    public HomeAnnouncementView(Context context) {
        super(context);
    }

    @Override
    public void createView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.home_announcement_layout, null);

        tvAnnouncement = (TextView) rootView.findViewById(R.id.tv_announcement);
        tvAnnouncement.setOnClickListener(this);

        tvMore = (TextView) rootView.findViewById(R.id.tv_more);
        tvMore.setOnClickListener(this);
    }

    @Override
    public void bindData(BaseVO vo) {
        if (vo instanceof HomeNewVO) {
            String articleName = ((HomeNewVO) vo).getData().getLatelyNotice().getArticleName();
            // Concatenating with "" turns the id into the String extra that is sent on tap.
            articleId = ((HomeNewVO) vo).getData().getLatelyNotice().getArticleId() + "";
            tvAnnouncement.setText(articleName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_more:
                Intent intent = new Intent(context, RecommandActivity.class);
                intent.putExtra("type", 8);
                context.startActivity(intent);
                break;
            case R.id.tv_announcement:
                Intent articleIntent = new Intent(context, RecommandActivity.class);
                articleIntent.putExtra("type", 8);
                // articleId is null until a HomeNewVO has been bound.
                articleIntent.putExtra("articleId", articleId);
                context.startActivity(articleIntent);
                break;
            default:
                break;
        }
    }
}
