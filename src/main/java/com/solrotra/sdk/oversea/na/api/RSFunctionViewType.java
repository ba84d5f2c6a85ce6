package com.solrotra.sdk.oversea.na.api;

/**
 * 功能页类型，用于打开浮窗中的指定页面（见 RastarSDKProxy.openFlowWindow）
 */
public enum RSFunctionViewType {
    // 账号页
    RSFunctionTypeAccount,
    // 账号页，并直接进入绑定手机
    RSFunctionTypeBindPhone,
    // 更多页
    RSFunctionTypeMore
}
