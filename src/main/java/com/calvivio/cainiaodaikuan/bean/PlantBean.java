/*
 * Holds one filter option with plain getters and setters, and no checks on either value.
 */
package com.calvivio.cainiaodaikuan.bean;

/**
 * One option of the product filter: the id sent to the server and the name shown.
 */
public class PlantBean {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
