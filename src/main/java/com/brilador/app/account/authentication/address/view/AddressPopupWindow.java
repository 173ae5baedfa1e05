/*
 * Full-screen popup with three linked wheels for province, city and district, filled from the
 * arrays and maps built by AddressDataLoader. createPopup inflates the layout, wires the listeners
 * and fills the wheels, and must run before show. Turning the province wheel rebuilds the city
 * wheel, which rebuilds the district wheel, and the name and code fields follow the visible
 * selection. Confirm resolves the chosen district and hands "province city" text to the hosting
 * activity when it is one of the two enterprise screens, then closes.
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
import com.brilador.app.account.authentication.EnterpriseOneActivity;
import com.brilador.app.account.authentication.EnterpriseTwoActivity;
import com.brilador.app.account.authentication.address.data.model.CityModel;
import com.brilador.app.account.authentication.address.data.model.DistrictModel;
import com.brilador.app.account.authentication.address.data.model.ProvinceModel;
import com.brilador.app.account.authentication.address.data.model.StreetModel;
import com.brilador.app.account.authentication.address.widget.OnWheelChangedListener;
import com.brilador.app.account.authentication.address.widget.WheelView;
import com.brilador.app.account.authentication.address.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 地址选择
 */
public class AddressPopupWindow implements OnClickListener,
        OnWheelChangedListener {
    private View contentView;
    private WheelView provinceWheel;// 省
    private WheelView cityWheel;// 市
    private WheelView districtWheel;// 区
    private Button confirmButton;// 确定按钮
    private Button closeButton;// 关闭按钮
    private PopupWindow popupWindow;
    /**
     * 所有省
     */
    private ProvinceModel[] provinces;

    /**
     * 省的名字数组
     */
    protected String[] provinceNames;
    /**
     * 省对应市的数据
     */
    protected Map<String, CityModel[]> cityMap;
    /**
     * 市对应区的数据
     */
    protected Map<String, DistrictModel[]> districtMap;
    /**
     * 街道数据
     */
    protected Map<String, StreetModel[]> streetMap;
    /**
     * 当前省的名称
     */
    protected String provinceName;
    /**
     * 当前市的名称
     */
    protected String cityName;
    /**
     * 当前区的名称
     */
    protected String districtName = "";
    /**
     * 当前区的code
     */
    protected String districtCode = "";
    /**
     * 当前省名的ID
     */
    protected String provinceCode;
    /**
     * 当期市名的ID
     */
    protected String cityCode;
    String[] cityNames;// 市名字数组
    String[] districtNames;// 区名字数组
    /**
     * 当前城区列表中选择的项，所在的游标
     */
    int cityIndex;
    /**
     * Position on the province wheel and the index into provinces; cityIndex works the same way
     * for cityNames and the current province's city array.
     */
    int provinceIndex;

    private Context context;
    /**
     * Set by confirm to the district under the district wheel, or to an empty placeholder when the
     * city has no districts.
     */
    DistrictModel selectedDistrict;

    public AddressPopupWindow(Context context) {
        this.context = context;
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        provinceWheel = (WheelView) contentView.findViewById(R.id.id_province);
        cityWheel = (WheelView) contentView.findViewById(R.id.id_city);
        districtWheel = (WheelView) contentView.findViewById(R.id.id_district);
        confirmButton = (Button) contentView.findViewById(R.id.address_confirm);
        closeButton = (Button) contentView.findViewById(R.id.address_close);

        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
        districtWheel.addChangingListener(this);

        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    protected void createPopup() {
        contentView = View.inflate(context, R.layout.address_popupwindow_layout, null);
        // Passing true makes the popup focusable, so it receives input such as the back key while
        // it covers the screen.
        popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

        // The views must be bound before setupWheels, which sets adapters on them.
        bindViews();
        setupWheels();
    }

    /**
     * Builds the popup only while none exists; after that, calls only dismiss the existing popup,
     * because nothing here resets popupWindow to null.
     */
    public void toggle() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        } else {
            createPopup();
        }
    }

    /**
     * popupWindow is null until createPopup has run, which happens through toggle.
     */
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
                confirm();
                break;
            default:
                break;
        }
    }

    private void setupWheels() {
        // Data must be loaded first, because the province names and every later lookup come from
        // the loader's arrays and maps; this assumes the loader's parse has finished.
        loadData();

        provinceNames = buildProvinceNames(provinces);

        // 添加省份
        provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, provinceNames));
        // 设置可见条目数量
        provinceWheel.setVisibleItems(7);
        cityWheel.setVisibleItems(7);
        districtWheel.setVisibleItems(7);
        updateCities();
        updateDistricts();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // The change cascades. A province change refreshes the cities and, through them, the
        // districts; a city change refreshes only the districts; a district change only records
        // the new name and code.
        if (wheel == provinceWheel) {
            // 当省发生改变时，需要加载或更新城市和区县
            updateCities();
        } else if (wheel == cityWheel) {
            updateDistricts();
        } else if (wheel == districtWheel) {
            // The lookup uses cityName, which updateDistricts keeps in step with the city wheel;
            // newValue is the district wheel index, so 2 picks that city's third district.
            districtName = districtMap.get(cityName)[newValue].getName();
            districtCode = districtMap.get(cityName)[newValue].getId();
        }
    }

    private void updateDistricts() {
        // Reads the wheel position instead of taking an argument, so it works both from onChanged
        // and after updateCities resets the city wheel to 0.
        cityIndex = cityWheel.getCurrentItem();  //获取市数组的下标
        cityName = cityNames[cityIndex];
        // The city id comes from the province's city array at the same index as the name, because
        // cityNames was built from that array in order.
        cityCode = cityMap.get(provinceName)[cityIndex].getId();
        // Districts are looked up by city name, so a name shared by two cities returns the array
        // the loader stored last.
        DistrictModel[] districts = districtMap.get(cityName);
        districtNames = new String[districts.length];
        for (int i = 0; i < districts.length; i++) {
            districtNames[i] = districts[i].getName();  //给区赋值
        }
        districtWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, districtNames));
        // When the city has no districts, the previous districtName and districtCode are kept.
        if (districtNames.length > 0) {
            districtName = districtNames[0];
        }
        if (districts.length != 0) {
            districtCode = districts[0].getId();
        }
        districtWheel.setCurrentItem(0);
    }

    private void updateCities() {
        provinceIndex = provinceWheel.getCurrentItem();
        provinceName = provinces[provinceIndex].getName();
        provinceCode = provinces[provinceIndex].getId();
        CityModel[] cities = cityMap.get(provinceName);  //给市数组赋值
        cityNames = new String[cities.length];
        for (int i = 0; i < cities.length; i++) {
            cityNames[i] = cities[i].getName();
        }
        cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, cityNames));
        // Resets the city wheel to its first entry before updateDistricts reads the wheel
        // position.
        cityWheel.setCurrentItem(0);
        updateDistricts();   //更新区
    }

    private void confirm() {
        // Uses the wheel's current position rather than districtName, so the result matches what
        // is on screen even if no district change event has fired.
        DistrictModel[] districts = districtMap.get(cityName);
        if (districts.length != 0) {
            selectedDistrict = districts[districtWheel.getCurrentItem()];
        } else {
            selectedDistrict = new DistrictModel();
            selectedDistrict.setName("");
            selectedDistrict.setId("");
            selectedDistrict.setStreetList(null);
            districtName = selectedDistrict.getName();
            districtCode = selectedDistrict.getId();
        }
        List<StreetModel> streets = selectedDistrict.getStreetList();
        if (streets == null || "".equals(streets)) {
            streets = new ArrayList<StreetModel>();
        }
        //  显示当前城市
        String area = provinceName + " " + cityName;
        // Only these two activity types receive the text; for any other context nothing is passed
        // back, but the popup still closes.
        if (context instanceof EnterpriseOneActivity) {
            ((EnterpriseOneActivity) context).setAddressAndRefresh(area);
        } else if (context instanceof EnterpriseTwoActivity) {
            ((EnterpriseTwoActivity) context).setAddressText(area);
        }
        popupWindow.dismiss();
    }

    /**
     * Besides returning the array, this also stores it in provinceNames.
     */
    public String[] buildProvinceNames(ProvinceModel[] provinces) {
        provinceNames = new String[provinces.length];
        for (int i = 0; i < provinceNames.length; i++) {
            provinceNames[i] = provinces[i].getName();
        }
        return provinceNames;
    }

    /**
     * Takes references to the loader's arrays and maps, not copies; they are null or partly filled
     * if the loader's parse has not completed.
     */
    public void loadData() {
        AddressDataLoader dataLoader = AddressDataLoader.getInstance();
        provinces = dataLoader.getProvinces();
        cityMap = dataLoader.getCityMap();
        districtMap = dataLoader.getDistrictMap();
        streetMap = dataLoader.getStreetMap();
    }
}
