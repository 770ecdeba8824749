/*
 * Public mutable fields, no equals or hashCode, so two pairs compare by identity.
 */
package com.lannonia.include;

/**
 * Two values kept together, e.g. a route coordinate as latitude and longitude.
 */
public class Pair<F, S> {
    public F first;
    public S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
