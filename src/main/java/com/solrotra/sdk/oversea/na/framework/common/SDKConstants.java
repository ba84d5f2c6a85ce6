package com.solrotra.sdk.oversea.na.framework.common;

/**
 * SDK常量
 */
public class SDKConstants {

    /**
     * SDK配置文件（assets），properties 格式：app_id、cch_id、md_id、Appflyer_key、Debug_Switch 等
     */
    public static final String CONFIG_FILE_NAME = "rsdk/rsdk_config.properties";

    /**
     * 内置的默认初始化数据（assets），JSON 格式同服务器初始化接口的 data，服务器与缓存都不可用时使用
     */
    public static final String DATA_DEFAULT_FILE_NAME = "rsdk/rsdk_default_data.json";

    /**
     * 需要单独上报的角色等级（assets），JSON 数组，如 ["10","20"]
     */
    public static final String REPORT_LEVEL_CONFIG = "rsdk/rsdk_report_level.json";
}
