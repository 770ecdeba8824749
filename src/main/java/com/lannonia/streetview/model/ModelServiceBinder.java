/*
 * Returned when a client binds. The service reference is fixed at construction, and getService
 * hands it out within the same process.
 */
package com.lannonia.streetview.model;

import android.os.Binder;

/**
 * Local binder: clients in the same process call getService to reach the service directly.
 */
public class ModelServiceBinder extends Binder {
    final ModelService service;

    public ModelServiceBinder(ModelService service) {
        this.service = service;
    }

    public ModelService getService() {
        return service;
    }
}
