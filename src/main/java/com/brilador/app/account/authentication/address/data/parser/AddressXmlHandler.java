/*
 * SAX handler that turns nested province, city, district and street elements into the model tree.
 * startElement creates a fresh model for each element and holds it in the matching current field.
 * endElement attaches that object to its parent's list, so a child is linked to whichever parent
 * object is current when the child closes, which relies on each level being nested inside the one
 * above. Attributes are read by position, so their order in the XML decides which value becomes
 * the id and which the name.
 */
package com.brilador.app.account.authentication.address.data.parser;

import com.brilador.app.account.authentication.address.data.model.CityModel;
import com.brilador.app.account.authentication.address.data.model.DistrictModel;
import com.brilador.app.account.authentication.address.data.model.ProvinceModel;
import com.brilador.app.account.authentication.address.data.model.StreetModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AddressXmlHandler extends DefaultHandler {
    /**
     * Store all provinces, cities and districts data
     */
    private List<ProvinceModel> provinces = new ArrayList<ProvinceModel>();
    /**
     * These hold the object being built at each level; each is replaced on the matching start tag
     * and is read when a child or the element itself ends.
     */
    ProvinceModel currentProvince = new ProvinceModel();
    CityModel currentCity = new CityModel();
    DistrictModel currentDistrict = new DistrictModel();
    StreetModel currentStreet=new StreetModel();

    public AddressXmlHandler() {
        super();
    }

    public List<ProvinceModel> getProvinces() {
        return provinces;
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if (qName.equals("province")) {// 开始解析到省
            currentProvince = new ProvinceModel();
            // Attributes are read by index, not by name: position 1 is taken as the name and
            // position 0 as the id. A missing position yields null from getValue.
            currentProvince.setName(attributes.getValue(1));
            currentProvince.setId(attributes.getValue(0));
            currentProvince.setCityList(new ArrayList<CityModel>());
        } else if (qName.equals("city")) {// 解析到市
            currentCity = new CityModel();
            currentCity.setName(attributes.getValue(1));
            currentCity.setId(attributes.getValue(0));
            currentCity.setDistrictList(new ArrayList<DistrictModel>());
        } else if (qName.equals("district")) {
            currentDistrict = new DistrictModel();
            currentDistrict.setName(attributes.getValue(1));
            currentDistrict.setId(attributes.getValue(0));
            currentDistrict.setStreetList(new ArrayList<StreetModel>());
        } else if (qName.equals("street")) {
            currentStreet = new StreetModel();
            currentStreet.setName(attributes.getValue(1));
            currentStreet.setId(attributes.getValue(0));
        }


    }

    /*
     * 重写结束元素的处理回调方法,这样当遇到结束元素的时候我们可以做一些操作比如对象的封装
     */
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Closing a street appends it to the district that is currently open; the district itself
        // is only added to its city when the district closes, after all of its streets are in.
        if (qName.equals("street")) {
            currentDistrict.getStreetList().add(currentStreet);
        } else if (qName.equals("district")) {
            currentCity.getDistrictList().add(currentDistrict);
        } else if (qName.equals("city")) {
            currentProvince.getCityList().add(currentCity);
        }else if (qName.equals("province")) {
            provinces.add(currentProvince);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
    }
}
