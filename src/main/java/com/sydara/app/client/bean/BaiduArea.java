package com.sydara.app.client.bean;

/**
 * A row of the bundled area database (raw/base_baidu_area): a province has parent_code "0", a
 * city or district has its parent's code as parent_code.
 */
public class BaiduArea {

    private int id;
    private String code;
    private String area_name;
    private String area_code;
    private String parent_code;
    private String area_parent_code;

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public String getArea_code() {
        return area_code;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public void setParent_code(String parent_code) {
        this.parent_code = parent_code;
    }

    public void setArea_parent_code(String area_parent_code) {
        this.area_parent_code = area_parent_code;
    }
}
