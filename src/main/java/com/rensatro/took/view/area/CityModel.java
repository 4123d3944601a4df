/*
 * Holds a city's name and its list of districts. The list is stored as given without a copy, and
 * toString prints the districts inside it.
 */
package com.rensatro.took.view.area;

import java.util.List;

public class CityModel {
    private String name;
    private List<DistrictModel> districts;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<DistrictModel> getDistricts() {
        return districts;
    }

    public void setDistricts(List<DistrictModel> districts) {
        this.districts = districts;
    }

    @Override
    public String toString() {
        return "CityModel [name=" + name + ", districtList=" + districts + "]";
    }
}
