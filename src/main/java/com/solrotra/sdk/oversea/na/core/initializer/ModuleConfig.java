package com.solrotra.sdk.oversea.na.core.initializer;

import java.util.SortedMap;
import java.util.TreeMap;

import com.solrotra.sdk.oversea.na.core.RSComponent;

/**
 * 支持的模块配置列表
 */
final class ModuleConfig {
    private String version;
    /**
     * Outer key is the channel name, inner key is the module, as RastarSdkCore expects. Both maps
     * are TreeMaps, so keys iterate in sorted order.
     */
    private SortedMap<String, SortedMap<String, RSComponent>> components = new TreeMap<>();

    public void setVersion(String version) {
        this.version = version;
    }

    public SortedMap<String, SortedMap<String, RSComponent>> getComponents() {
        return components;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "RSModuleConfig{"
                + "version='" + version + '\''
                + ", supportedComponents=" + components
                + '}';
    }

    /**
     * The map passed in is stored as given and is not copied, so later changes by the caller show
     * up here.
     */
    public void setComponents(
            SortedMap<String, SortedMap<String, RSComponent>> supportedComponents) {
        this.components = supportedComponents;
    }

    /**
     * Returns the smallest outer key in sort order, which is a channel name, or null when no
     * component has been added.
     */
    public String getFirstChannel() {
        if (components.isEmpty()) {
            return null;
        }

        return components.firstKey();
    }

    /**
     * A null component is ignored. A component whose module and channel name are already present
     * replaces the earlier one.
     */
    public void addComponent(RSComponent component) {
        if (component == null) {
            return;
        }

        String key;
        if (components.containsKey(key = component.getChannelName())) {
            SortedMap<String, RSComponent> componentMap = components.get(key);
            componentMap.put(component.getModule(), component);
        } else {
            SortedMap<String, RSComponent> componentMap = new TreeMap<>();
            componentMap.put(component.getModule(), component);
            components.put(key, componentMap);
        }
    }
}
