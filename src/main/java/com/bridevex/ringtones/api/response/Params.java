/*
 * String-keyed bag of mixed values with chainable put and setFlag. getInt and getString return 0
 * or "" for an absent key. A present value of another type throws ClassCastException.
 */
package com.bridevex.ringtones.api.response;

import java.util.HashMap;

public class Params {
    private HashMap<String, Object> values = new HashMap<>();

    public boolean flag = false;

    public Params setFlag(boolean flag) {
        this.flag = flag;
        return this;
    }

    /**
     * A key stored with a null value passes containsKey, so unboxing it here throws
     * NullPointerException.
     */
    public int getInt(String id) {
        return values.containsKey(id) ? (Integer) values.get(id) : 0;
    }

    public Params put(String id,  Object value) {
        values.put(id, value);
        return this;
    }

    public String getString(String id) {
        return values.containsKey(id) ? (String) values.get(id) : "";
    }

}
