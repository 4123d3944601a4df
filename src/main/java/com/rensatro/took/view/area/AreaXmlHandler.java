/*
 * Builds a tree of provinces, cities and districts from SAX parsing events. startElement creates a
 * fresh model for each Province, City or District element and names it from the element's name
 * attribute. endElement appends the finished model to the model one level up, so the result
 * depends on districts being nested inside cities and cities inside provinces. Element text is
 * ignored.
 */
package com.rensatro.took.view.area;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class AreaXmlHandler extends DefaultHandler {
    /**
     * Filled as each province closes. getProvinces returns this same list, so it should be read
     * after parsing ends.
     */
    private List<ProvinceModel> provinces = new ArrayList<>();

    public List<ProvinceModel> getProvinces() {
        return provinces;
    }

    private ProvinceModel currentProvince = new ProvinceModel();
    private CityModel currentCity = new CityModel();
    private DistrictModel currentDistrict = new DistrictModel();

    @Override
    public void startDocument() {

    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Matches on qName, so element names are compared as written, including any prefix.
        if (qName.equals("Province")) {
            currentProvince = new ProvinceModel();
            currentProvince.setName(attributes.getValue("ProvinceName"));
            currentProvince.setCities(new ArrayList<CityModel>());
        } else if (qName.equals("City")) {
            currentCity = new CityModel();
            currentCity.setName(attributes.getValue("CityName"));
            currentCity.setDistricts(new ArrayList<DistrictModel>());
        } else if (qName.equals("District")) {
            currentDistrict = new DistrictModel();
            currentDistrict.setName(attributes.getValue("DistrictName"));
        }
    }

    @Override
    public void endElement(String uri, String localName, String tagName) {
        // The current city and province are still the enclosing ones here, because a closing tag
        // arrives after all of its children.
        if (tagName.equals("District")) {
            currentCity.getDistricts().add(currentDistrict);
        } else if (tagName.equals("City")) {
            currentProvince.getCities().add(currentCity);
        } else if (tagName.equals("Province")) {
            provinces.add(currentProvince);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {

    }
}
