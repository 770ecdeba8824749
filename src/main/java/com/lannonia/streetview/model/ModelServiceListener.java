/*
 * Client callback for three GPS conditions: a weak signal, a lost signal and the provider being
 * switched off.
 */
package com.lannonia.streetview.model;

/**
 * Set by a client through setModelServiceListener. The GPS callbacks call into it only while it is
 * non-null.
 */
public interface ModelServiceListener {
    void onGpsWeak();

    void onGpsLost();

    void onGpsOffReceived();
}
