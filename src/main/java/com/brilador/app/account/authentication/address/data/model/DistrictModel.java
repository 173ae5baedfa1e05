/*
 * Mutable bean for one district: an id, a name and its streets, sitting between a city and its
 * streets in the parsed address hierarchy. The street list stays null unless something sets it,
 * and AddressDataLoader checks for that null before iterating.
 */
package com.brilador.app.account.authentication.address.data.model;

import java.util.List;

public class DistrictModel {
	private  String id;
    private  String name;//区名
    private List<StreetModel> streetList;//区包含的街道
    
    public  String getId() {
		return id;
	}
	public  void setId(String id) {
		this.id = id;
	}
	public DistrictModel() {
        super();
    }
    /**
     * The id is not taken here and stays null until setId is called.
     */
    public DistrictModel(String name, List<StreetModel> streetList) {
        super();
        this.name = name;
        this.streetList = streetList;
    }
    public  String getName() {
        return name;
    }
    public  void setName(String name) {
        this.name = name;
    }
    public List<StreetModel> getStreetList() {
        return streetList;
    }
    public void setStreetList(List<StreetModel> streetList) {
        this.streetList = streetList;
    }
    @Override
    public String toString() {
        return "DistrictModel [name=" + name + ", streetList=" + streetList +
                ", id=" + id + "]";
    }
}
