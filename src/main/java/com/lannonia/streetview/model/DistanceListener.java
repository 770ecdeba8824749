/*
 * Each call carries the whole running total, not a step.
 */
package com.lannonia.streetview.model;

/**
 * Receives the total distance walked along the route, in metres.
 */
public interface DistanceListener {
    void onDistanceChanged(float distance);
}
