/*
 * Stand-in for the maker's repository library: a category value, here a lifecycle stage.
 */
package com.hp.systinet.repository.sdm.propertytypes;

import java.io.Serializable;

public class Category implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    public Category() {
    }

    public Category(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean equals(Object other) {
        return other instanceof Category && String.valueOf(name).equals(String.valueOf(((Category) other).name));
    }

    public int hashCode() {
        return String.valueOf(name).hashCode();
    }

    public String toString() {
        return name;
    }
}
