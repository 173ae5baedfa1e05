/*
 * Mutable bean at the top of the address hierarchy: a province id, a name and its list of cities.
 * The parser creates each province with an empty city list and appends to it as city elements
 * close, so a parsed province's list is not null.
 */
package com.brilador.app.account.authentication.address.data.model;

import java.util.List;

/**
 * 省级模型
 */
public class ProvinceModel {
	private  String id;
    private  String name;// 省名
    private List<CityModel> cityList;// 省包含的市

    public ProvinceModel() {
        super();
    }

    public ProvinceModel(String name, List<CityModel> cityList) {
        super();
        this.name = name;
        this.cityList = cityList;
    }

    public  String getName() {
        return name;
    }

    public  void setName(String name) {
        this.name = name;
    }

    public  String getId() {
		return id;
	}

	public void setId( String id) {
		this.id = id;
	}

	public List<CityModel> getCityList() {
        return cityList;
    }

    public void setCityList(List<CityModel> cityList) {
        this.cityList = cityList;
    }

    @Override
    public String toString() {
        return "ProvinceModel [name=" + name + ", cityList=" + cityList +
                ", id=" + id + "]";
    }
}
