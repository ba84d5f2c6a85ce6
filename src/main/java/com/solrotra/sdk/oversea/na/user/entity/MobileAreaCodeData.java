/*
 * Groups the default calling code and its input hint with the full list of AreaCode choices;
 * callers read it only through getters.
 */
package com.solrotra.sdk.oversea.na.user.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机区号数据，api.user.get_mobile_area_code 接口返回的 data。
 * 由 RastarSdkCore 解析并缓存在 SP "rs_sdk_config"/"mobile_area_code_data"。
 */
public class MobileAreaCodeData {

    /**
     * 默认区号
     */
    private String default_area_code;

    /**
     * 默认区号的手机号长度输入提示
     */
    private String default_mobile_length_input_tip;

    /**
     * 全部可选区号。数据里没有该字段时保持为空列表
     */
    private List<AreaCode> area_code_country_data = new ArrayList<>();

    public String getDefault_area_code() {
        return default_area_code;
    }

    public String getDefault_mobile_length_input_tip() {
        return default_mobile_length_input_tip;
    }

    public List<AreaCode> getArea_code_country_data() {
        // Returns the stored list, not a copy; it begins as an empty list.
        return area_code_country_data;
    }
}
