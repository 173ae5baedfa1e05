/*
 * Mutable bean for one city in the address tree: an id, a display name and the list of districts
 * under it, filled through the two-argument constructor or the setters. toString includes the
 * nested district list, so printing a city also prints every district and street below it.
 */
package com.brilador.app.account.authentication.address.data.model;

import java.util.List;

/**
 * 市级模型
 */
public class CityModel {
    private String id;
    private String name;// 市名
    private List<DistrictModel> districtList;// 市包含的区

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public CityModel() {
        super();
    }

    /**
     * The id is left null here and is set afterwards through setId.
     */
    public CityModel(String name, List<DistrictModel> districtList) {
        super();
        this.name = name;
        this.districtList = districtList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<DistrictModel> getDistrictList() {
        return districtList;
    }

    public void setDistrictList(List<DistrictModel> districtList) {
        this.districtList = districtList;
    }

    @Override
    public String toString() {
        return "CityModel [name=" + name + ", districtList=" + districtList + ", id=" + id + "]";
    }
}
