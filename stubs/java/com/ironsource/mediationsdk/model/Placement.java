// Stand-in for IronSource's ad placement value: an id and a name.
package com.ironsource.mediationsdk.model;

public class Placement {

    private final int id;
    private final String name;

    public Placement(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getPlacementId() {
        return id;
    }

    public String getPlacementName() {
        return name;
    }
}
