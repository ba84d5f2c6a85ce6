/*
 * Read-only entry for one selectable calling code, pairing the region's display name with the code
 * and a hint for phone number length; only getters are exposed.
 */
package com.solrotra.sdk.oversea.na.user.entity;

/**
 * 手机区号（国家/地区）条目，MobileAreaCodeData.area_code_country_data 的元素
 */
public class AreaCode {

    /**
     * 国家/地区名称
     */
    private String name;

    /**
     * 区号, 例如 "86"
     */
    private String area_code;

    /**
     * 该区号手机号长度的输入提示
     */
    private String mobile_length_input_tip;

    public String getName() {
        return name;
    }

    public String getArea_code() {
        return area_code;
    }

    public String getMobile_length_input_tip() {
        return mobile_length_input_tip;
    }
}
