/*
 * Process-wide singleton that reads the bundled address.xml asset with AddressXmlHandler and
 * reshapes the result into arrays and lookup maps for the pickers. setContext must be called
 * before loadAsync or loadStreets, because both open the asset through the stored context.
 * loadAsync parses on a new background thread, fills provinces, cityMap, districtMap and
 * streetMap, and sets default selection fields from the first entry of each level. No callback
 * reports completion, so the getters return null or partly filled data until that parse finishes.
 * loadStreets parses the file again, synchronously, to find the street list for the ids given to
 * setSelection.
 */
package com.brilador.app.account.authentication.address.view;

import android.content.Context;
import android.content.res.AssetManager;

import com.brilador.app.account.authentication.address.data.model.CityModel;
import com.brilador.app.account.authentication.address.data.model.DistrictModel;
import com.brilador.app.account.authentication.address.data.model.ProvinceModel;
import com.brilador.app.account.authentication.address.data.model.StreetModel;
import com.brilador.app.account.authentication.address.data.parser.AddressXmlHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class AddressDataLoader {
    private static AddressDataLoader instance = null;
    /**
     * Both parse methods call getAssets on this, so it must be set before either runs.
     */
    private Context context;

    /**
     * 所有省
     */
    private ProvinceModel[] provinces;

    /**
     * 省对应市的数据
     */
    protected Map<String, CityModel[]> cityMap = new HashMap<String, CityModel[]>();
    /**
     * 市对应区的数据
     */
    protected Map<String, DistrictModel[]> districtMap = new HashMap<>();
    /**
     * 街道数据, by district id (district names repeat across cities)
     */
    protected Map<String, StreetModel[]> streetMap = new HashMap<>();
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
     * 当前街道名称
     */
    protected String streetName = "";
    /**
     * 当前街道的code
     */
    protected String streetCode = "";
    /**
     * 当前省名的ID
     */
    protected String provinceCode;
    /**
     * 当期市名的ID
     */
    protected String cityCode;

    protected String[] districtNames;

    /**
     * Result of loadStreets: the streets of the district that matches the last setSelection ids,
     * or an empty list when that district has no street list. It is left unchanged when no
     * district matches.
     */
    List<StreetModel> selectedStreets;

    /**
     * Returns the one shared loader and creates it on the first call; its maps and fields are
     * shared by every caller.
     */
    public static AddressDataLoader getInstance() {
        if (instance == null) {
            instance = new AddressDataLoader();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns at once and fills the maps in place on the new thread; calling it again puts entries
     * into the same maps again, and equal keys are overwritten.
     */
    public void loadAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                parseAddressXml();
            }
        }).start();
    }

    /**
     * 解析地址数据
     */
    private void parseAddressXml() {
        // The context must already be set; this call sits outside the try block, so a missing
        // context is not handled by the catch below.
        AssetManager assetManager = context.getAssets();
        try {
            InputStream input = assetManager.open("address.xml");
            // 创建一个解析xml的工厂对象
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // 解析xml
            SAXParser parser = spf.newSAXParser();
            AddressXmlHandler xmlHandler = new AddressXmlHandler();
            parser.parse(input, xmlHandler);
            input.close();
            // 获取解析出来的数据
            List<ProvinceModel> provinceList = xmlHandler.getProvinces();
            // Seeds the default selection from the first province, then its first city, first
            // district and first street, stopping at the first level that is null or empty. Levels
            // below that keep their earlier values: empty strings for the district and street
            // fields, and null for the province and city fields. For example, a first district
            // with no streets leaves streetName and streetCode as "".
            if (provinceList != null && !provinceList.isEmpty()) {
                provinceName = provinceList.get(0).getName();
                provinceCode = provinceList.get(0).getId();
                List<CityModel> cityList = provinceList.get(0).getCityList();
                if (cityList != null && !cityList.isEmpty()) {
                    cityName = cityList.get(0).getName();
                    cityCode = cityList.get(0).getId();
                    List<DistrictModel> districtList = cityList.get(0).getDistrictList();
                    if (districtList != null && !districtList.isEmpty()) {
                        districtName = districtList.get(0).getName();
                        districtCode = districtList.get(0).getId();
                        List<StreetModel> streetList = districtList.get(0).getStreetList();
                        if (streetList != null && !streetList.isEmpty()) {
                            streetName = streetList.get(0).getName();
                            streetCode = streetList.get(0).getId();
                        }
                    }
                }
            }
            // ProvinceModel省列表，要显示的省的列表以此为基本单位
            provinces = new ProvinceModel[provinceList.size()];
            // 遍历所有省的数据，解析出所有的市
            for (int i = 0; i < provinceList.size(); i++) {
                // Each province is copied into a new object with the same name and id, but the
                // city list is the parsed list itself, which is shared and not copied.
                ProvinceModel province = new ProvinceModel();
                province.setName(provinceList.get(i).getName());// 省的名字
                province.setId(provinceList.get(i).getId());

                List<CityModel> cityList = provinceList.get(i).getCityList();
                province.setCityList(cityList);
                // This array runs parallel to the parsed city list, so index j in one is city j in
                // the other; the picker's city wheel uses this order.
                CityModel[] cityArray = new CityModel[cityList.size()];
                // 遍历所有城市
                for (int j = 0; j < cityList.size(); j++) {
                    CityModel city = new CityModel();
                    List<DistrictModel> districtList = cityList.get(j).getDistrictList();
                    city.setName(cityList.get(j).getName());// 市的名字
                    city.setId(cityList.get(j).getId());
                    city.setDistrictList(districtList);
                    DistrictModel[] districtArray = new DistrictModel[districtList.size()];
                    for (int m = 0; m < districtList.size(); m++) {
                        DistrictModel district = new DistrictModel();
                        List<StreetModel> streetModelList = districtList.get(m).getStreetList();
                        district.setName(districtList.get(m).getName());
                        district.setId(districtList.get(m).getId());
                        district.setStreetList(streetModelList);
                        // Without this guard, a district with no street list would have no
                        // streetMap entry. The district copy above keeps the original list, null
                        // included.
                        if(streetModelList==null){
                            streetModelList=new ArrayList<>();
                        }
                        StreetModel[] streetArray = new StreetModel[streetModelList.size()];
                        for (int s = 0; s < streetModelList.size(); s++) {
                            StreetModel street = new StreetModel();
                            street.setName(streetModelList.get(s).getName());
                            street.setId(streetModelList.get(s).getId());
                            streetArray[s] = street;
                        }
                        // Streets are keyed by district id, while districts are keyed by city name
                        // and cities by province name. If two cities share a name, the later one's
                        // district array replaces the earlier one's.
                        streetMap.put(districtList.get(m).getId(), streetArray);
                        districtArray[m] = district;
                    }
                    districtMap.put(cityList.get(j).getName(), districtArray);
                    cityArray[j] = city;
                }
                // Keyed by province name, which is the name the picker shows on its province wheel
                // and later looks up.
                cityMap.put(provinceList.get(i).getName(), cityArray);
                provinces[i] = province;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * These getters return the live maps, not copies, so any change made through them is seen by
     * every user of the singleton.
     */
    public Map<String, StreetModel[]> getStreetMap() {
        return streetMap;
    }

    public Map<String, DistrictModel[]> getDistrictMap() {
        return districtMap;
    }

    public Map<String, CityModel[]> getCityMap() {
        return cityMap;
    }

    public ProvinceModel[] getProvinces() {
        return provinces;
    }

    /**
     * Finds one district's streets by walking provinces, cities and districts and matching each
     * level by id against the values stored by setSelection. setSelection must come first; if the
     * province id is still null, nothing matches.
     */
    public void loadStreets() {
        AssetManager assetManager = context.getAssets();
        try {
            InputStream input = assetManager.open("address.xml");
            // 创建一个解析xml的工厂对象
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // 解析xml
            SAXParser parser = spf.newSAXParser();
            AddressXmlHandler xmlHandler = new AddressXmlHandler();
            parser.parse(input, xmlHandler);
            input.close();
            // 获取解析出来的数据
            List<ProvinceModel> provinceList = xmlHandler.getProvinces();
            for (int i = 0; i < provinceList.size(); i++) {
                List<CityModel> cityList = provinceList.get(i).getCityList();
                String provinceId = provinceList.get(i).getId();
                // equals is called on the parsed id, so an element without an id attribute throws
                // here; the catch below prints the error and the search ends.
                if (provinceId.equals(selectedProvinceId)) {
                    for (int j = 0; j < cityList.size(); j++) {
                        List<DistrictModel> districtList = cityList.get(j).getDistrictList();
                        String cityId = cityList.get(j).getId();
                        if (cityId.equals(selectedCityId)) {
                            for (int m = 0; m < districtList.size(); m++) {
                                List<StreetModel> streets = districtList.get(m).getStreetList();
                                String districtId = districtList.get(m).getId();
                                if (districtId.equals(selectedDistrictId)) {
                                    // No break follows a match, so if a district id repeats within
                                    // the matched city, the last match wins.
                                    selectedStreets = streets;
                                    if(selectedStreets==null){
                                        selectedStreets=new ArrayList<>();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * These are written only by setSelection and read only by loadStreets.
     */
    private String selectedProvinceId;
    private String selectedCityId;
    private String selectedDistrictId;

    public List<StreetModel> getSelectedStreets() {
        return selectedStreets;
    }

    /**
     * Stores the ids only; loadStreets must be called afterwards to refresh selectedStreets.
     */
    public void setSelection(String selectedProvinceId, String selectedCityId, String selectedDistrictId) {
        this.selectedProvinceId = selectedProvinceId;
        this.selectedCityId = selectedCityId;
        this.selectedDistrictId = selectedDistrictId;
    }
}
