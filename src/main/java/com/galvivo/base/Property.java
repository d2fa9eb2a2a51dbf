package com.galvivo.base;

import com.galvivo.core.PropertyManager;

/** Key-value settings kept in one file, under the names the SDK's modules call; the store is core's PropertyManager. */
public class Property {
    /** The SDK's own settings file. */
    public static final Property INSTANCE = new Property("hive.dat");

    private final PropertyManager manager;

    public Property(String fileName) {
        manager = PropertyManager.getInstance(fileName);
    }

    public String getValue(String key) {
        return manager.get(key);
    }

    public String getValue(String key, String defaultValue) {
        return manager.get(key, defaultValue);
    }

    public void removeValue(String key) {
        manager.remove(key);
    }

    public void setValue(String key, String value) {
        manager.set(key, value);
    }

    public void writeProperties() {
        manager.write();
    }
}
