/*
 * Full-screen popup with a single wheel that lists the streets of one district. showStreets stores
 * the list and the preselected name and builds the popup; show then displays it. streetName and
 * streetId follow the wheel position, starting from the preselected street when its name is found
 * and from the first street otherwise. Both buttons only dismiss the popup, and the choice stays
 * in streetName and streetId.
 */
package com.brilador.app.account.authentication.address.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.brilador.app.R;
import com.brilador.app.account.authentication.address.data.model.StreetModel;
import com.brilador.app.account.authentication.address.widget.OnWheelChangedListener;
import com.brilador.app.account.authentication.address.widget.WheelView;
import com.brilador.app.account.authentication.address.widget.adapters.ArrayWheelAdapter;

import java.util.List;

/**
 * 地址选择
 */
public class StreetPopupWindow implements OnClickListener, OnWheelChangedListener {
    private View contentView;
    private WheelView streetWheel;// 街道
    private Button confirmButton;// 确定按钮
    private Button closeButton;// 关闭按钮
    private PopupWindow popupWindow;

    /**
     * 街道的名字数组
     */
    protected String[] streetNames;

    /**
     * 当前街道的名称
     */
    protected String streetName = "";

    /**
     * 当前街道的ID
     */
    protected String streetId = "";

    private Context context;
    /**
     * Must be non-null before createPopup. An empty list gives an empty wheel, and updateSelection
     * then throws when it reads position 0.
     */
    List<StreetModel> streets;

    private String provinceName;

    private String cityName;

    private String districtName;
    private String selectedStreetName;

    public StreetPopupWindow(Context context) {
        this.context = context;
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        streetWheel = (WheelView) contentView.findViewById(R.id.id_address_street);
        confirmButton = (Button) contentView.findViewById(R.id.address_confirm);
        closeButton = (Button) contentView.findViewById(R.id.address_close);

        streetWheel.addChangingListener(this);

        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    protected void createPopup() {
        contentView = View.inflate(context, R.layout.address_street_popupwindow_layout, null);
        popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        bindViews();
        setupWheel();
    }

    /**
     * Each call inflates a new popup instead of reusing the previous one.
     */
    public void showStreets(List<StreetModel> streets, String streetName) {
        this.streets = streets;
        this.selectedStreetName = streetName;
        createPopup();
    }


    public void show(View view) {
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.address_close:
                popupWindow.dismiss();
                break;
            case R.id.address_confirm:
                dismiss();
                break;
            default:
                break;
        }
    }

    private void setupWheel() { //装载街道的数据
        streetNames = new String[streets.size()];
        for(int i = 0;i<streetNames.length;i++){
            streetNames[i] = streets.get(i).getName();
        }
        streetWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, streetNames));
        streetWheel.setVisibleItems(7);
        // Records the street at the wheel's initial position, so streetName and streetId are set
        // even if the user never scrolls.
        updateSelection(streets);

        if (selectedStreetName != null) {
            streetWheel.setCurrentItem(findStreetIndex(streets, selectedStreetName));
        }
    }

    /**
     * Linear search by name that returns the first match, or 0 when nothing matches, so an unknown
     * name falls back to the first street; for example, names [A, B, B] with "B" give 1.
     */
    public int findStreetIndex(List<StreetModel> streets, String selectedStreetName) {
        int selectedIndex = 0;
        for (int i = 0; i < streets.size(); i++) {
            if (streets.get(i).getName().equals(selectedStreetName)){
                selectedIndex = i;
                break;
            }
        }
        return selectedIndex;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == streetWheel) {
            updateSelection(streets);
        }
    }

    private void updateSelection(List<StreetModel> streets) {
        // The index comes from the wheel, so it stays within the list as long as the adapter was
        // built from this same list.
        int selectedIndex = streetWheel.getCurrentItem();
        streetName = streets.get(selectedIndex).getName();
        streetId = streets.get(selectedIndex).getId();
    }

    private void dismiss() {
        popupWindow.dismiss();
    }
}
