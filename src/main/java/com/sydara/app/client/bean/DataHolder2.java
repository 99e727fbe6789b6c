package com.sydara.app.client.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory hand-off of objects too large for an Intent (a BaoCourse) between screens.
 */
public class DataHolder2 {

    private static final DataHolder2 INSTANCE = new DataHolder2();

    private final Map<String, Object> data = new HashMap<>();

    public static DataHolder2 getInstance() {
        return INSTANCE;
    }

    public void save(String key, Object value) {
        data.put(key, value);
    }

    public Object retrieve(String key) {
        return data.get(key);
    }
}
