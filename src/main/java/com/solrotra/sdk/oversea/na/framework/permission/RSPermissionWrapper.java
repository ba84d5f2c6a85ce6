package com.solrotra.sdk.oversea.na.framework.permission;

/**
 * 权限描述：权限名、给用户看的权限名称(description)和用途说明(usage)。
 * The permission dialogs list only wrappers that have both a description and a usage.
 */
public class RSPermissionWrapper {

    private String permission;
    private String description;
    private String usage;

    /**
     * @param permission  例如 android.Manifest.permission.CAMERA
     * @param description 权限名称
     * @param usage       用途说明
     */
    public RSPermissionWrapper(String permission, String description, String usage) {
        this.permission = permission;
        this.description = description;
        this.usage = usage;
    }

    public String getPermission() {
        return permission;
    }

    public String getDescription() {
        return description;
    }

    public String getUsage() {
        return usage;
    }

    @Override
    public String toString() {
        return "RSPermissionWrapper{" +
                "permission='" + permission + '\'' +
                ", description='" + description + '\'' +
                ", usage='" + usage + '\'' +
                '}';
    }
}
