/*
 * Top header of the home screen. It shows turnover and the edsmtetpsNum count rounded to whole
 * units of 亿 and 万. Tapping the enterprise name or one of the four feature blocks opens
 * RecommandActivity with a type code, plus a web address under ApiConfig.baseUrl for two of them.
 * createView finds the views and registers this class as their click listener, and bindData fills
 * in the two figures from the HomeBean data.
 */
package com.brilador.app.home.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilador.app.R;
import com.brilador.app.home.activity.RecommandActivity;
import com.brilador.app.home.bean.BaseVO;
import com.brilador.app.home.bean.HomeBean;
import com.brilador.app.utils.ApiConfig;

public class HomeHeaderView extends HomeView implements View.OnClickListener {

    private LinearLayout lvUnused;
    private TextView tvEnterpriseName;
    private LinearLayout lvBankCredit;
    private LinearLayout lvGovernmentLicence;
    private LinearLayout lvSmartTechnology;
    private LinearLayout lvBankTrusteeship;
    private TextView tvTurnover;
    private TextView tvShareholderNum;
    private HomeBean.DataBean data;

    public HomeHeaderView(Context context) {
        super(context);
    }

    @Override
    public void createView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.home_header_layout, null);

        tvEnterpriseName = (TextView) rootView.findViewById(R.id.tv_enterprise_name);
        tvEnterpriseName.setOnClickListener(this);

        lvBankCredit = (LinearLayout) rootView.findViewById(R.id.lv_home_bank_credit);
        lvBankCredit.setOnClickListener(this);

        lvGovernmentLicence = (LinearLayout) rootView.findViewById(R.id.lv_home_government_licence);
        lvGovernmentLicence.setOnClickListener(this);

        lvSmartTechnology = (LinearLayout) rootView.findViewById(R.id.lv_home_smart_technology);
        lvSmartTechnology.setOnClickListener(this);

        lvBankTrusteeship = (LinearLayout) rootView.findViewById(R.id.lv_home_bank_trusteeship);
        lvBankTrusteeship.setOnClickListener(this);

        // The two figure views share the click listener, but onClick has no case for them, so
        // tapping them falls to the default.
        tvTurnover = (TextView) rootView.findViewById(R.id.tv_turnover);
        tvTurnover.setOnClickListener(this);

        tvShareholderNum = (TextView) rootView.findViewById(R.id.tv_edsmtetpsNum);
        tvShareholderNum.setOnClickListener(this);
    }

    @Override
    public void bindData(BaseVO vo) {
        if (vo instanceof HomeBean) {
            data = ((HomeBean) vo).getData();
            if (data != null) {
                // Both figures arrive as text and must parse as doubles.
                String turnover = data.getTurnover();
                String edsmtetpsNum = data.getEdsmtetpsNum();
                // For example, turnover "1234567890" / 100000000 = 12.35, which rounds to 12 and
                // shows as "12亿元"; edsmtetpsNum "56789" / 10000 = 5.68 becomes "6万户".
                double turnoverInHundredMillions = Double.parseDouble(turnover) / 100000000;
                double shareholdersInTenThousands = Double.parseDouble(edsmtetpsNum) / 10000;
                tvTurnover.setText(Math.round(turnoverInHundredMillions) + "亿元");
                tvShareholderNum.setText(Math.round(shareholdersInTenThousands) + "万户");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_enterprise_name:
                // The enterprise name and the government licence block both use type 20 with an
                // href built on ApiConfig.baseUrl, each with its own path.
                Intent intent = new Intent(context, RecommandActivity.class);
                intent.putExtra("href", ApiConfig.baseUrl + "/app/about/us/stockholder");
                intent.putExtra("type", 20);
                context.startActivity(intent);
                break;

            case R.id.lv_home_bank_credit:
                // The other three blocks send only a type code: 16 for credit, 19 for trusteeship
                // and 18 for technology.
                Intent creditIntent = new Intent(context, RecommandActivity.class);
                creditIntent.putExtra("type", 16);
                context.startActivity(creditIntent);
                break;
            case R.id.lv_home_government_licence:
                Intent licenceIntent = new Intent(context, RecommandActivity.class);
                licenceIntent.putExtra("type", 20);
                licenceIntent.putExtra("href", ApiConfig.baseUrl + "/app/other/advantage");
                context.startActivity(licenceIntent);
                break;
            case R.id.lv_home_bank_trusteeship:
                Intent trusteeshipIntent = new Intent(context, RecommandActivity.class);
                trusteeshipIntent.putExtra("type", 19);
                context.startActivity(trusteeshipIntent);
                break;
            case R.id.lv_home_smart_technology:
                Intent technologyIntent = new Intent(context, RecommandActivity.class);
                technologyIntent.putExtra("type", 18);
                context.startActivity(technologyIntent);
                break;
            default:
                break;
        }
    }
}
