package com.galvivo.base;

import com.galvivo.core.PropertyManager;

/** Key-value settings kept in one file, under the names the SDK's modules call; the store is core's PropertyManager. */
public class Property {
    private final PropertyManager manager;

    public Property(String fileName) {
        manager = PropertyManager.getInstance(fileName);
    }

    public String getValue(String key) {
        return manager.get(key);
    }

    public void setValue(String key, String value) {
        manager.set(key, value);
    }

    public void writeProperties() {
        manager.write();
    }
}
