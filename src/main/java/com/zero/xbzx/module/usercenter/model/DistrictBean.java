package com.zero.xbzx.module.usercenter.model;

import java.util.List;

/**
 * A province of assets/district_list.json: {"name": ..., "city": [{"name": ..., "area": [...]}]}.
 */
public class DistrictBean {
    private String name;
    private List<CityBean> city;

    public String getName() {
        return name;
    }

    public List<CityBean> getCityList() {
        return city;
    }

    /**
     * Text shown by the region picker.
     */
    public String getPickerViewText() {
        return name;
    }

    public static class CityBean {
        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
