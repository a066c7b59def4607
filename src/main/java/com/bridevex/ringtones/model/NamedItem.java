/*
 * Serializable base for items with a display name, changed through chainable setName, and a final
 * id set once by the constructor.
 */
package com.bridevex.ringtones.model;

import java.io.Serializable;

public abstract class NamedItem implements Serializable {


    private String name;
    private final String id;

    public NamedItem(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public NamedItem setName(String name) {
        this.name = name;
        return this;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
