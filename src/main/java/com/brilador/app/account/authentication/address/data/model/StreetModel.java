/*
 * Leaf of the address hierarchy: a street with an id and a name and no children. Unlike the other
 * models, its two-argument constructor also takes the id, in name-then-id order.
 */
package com.brilador.app.account.authentication.address.data.model;

public class StreetModel {
	private  String id;
    private  String name;//街道名

    public  String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public StreetModel() {
        super();
    }

    public StreetModel( String name, String id) {
        super();
        this.name = name;
        this.id = id;
    }

    public  String getName() {
        return name;
    }

    public  void setName(String name) {
        this.name = name;
    }
    @Override
    public String toString() {
        return "StreetModel [name=" + name + ", id=" + id + "]";
    }
}
