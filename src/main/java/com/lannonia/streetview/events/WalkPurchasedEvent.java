package com.lannonia.streetview.events;

/**
 * Sent when the user has purchased a walk or walk pack.
 */
public class WalkPurchasedEvent {

}
