// Stand-in for the Facebook Android SDK 3.x com.facebook.model.GraphUser, which no registry serves:
// a Facebook user as the Graph requests of the stand-in answer it.
package com.facebook.model;

public class GraphUser {

    private final String id;
    private final String name;

    public GraphUser(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
