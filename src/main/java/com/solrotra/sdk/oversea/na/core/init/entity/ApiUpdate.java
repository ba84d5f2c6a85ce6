package com.solrotra.sdk.oversea.na.core.init.entity;

/**
 * App update group of InitData ("update"): the latest version, where to get it, and whether the
 * update is forced (1) or optional (0). The SDK only carries it; nothing reads it yet.
 */
public class ApiUpdate {

    private String version;
    private String url;
    private int    is_force = 0;

    public String getVersion() {
        return this.version;
    }

    public String getUrl() {
        return this.url;
    }

    public int getIs_force() {
        return this.is_force;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIs_force(int is_force) {
        this.is_force = is_force;
    }
}
