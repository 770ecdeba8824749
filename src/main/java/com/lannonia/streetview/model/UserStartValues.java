/*
 * Value pair whose package-private final fields are read directly inside this package rather than
 * through getters.
 */
package com.lannonia.streetview.model;

/**
 * Immutable start time and start distance saved per route.
 */
public class UserStartValues {
  final long startTime;
  final float startDistance;

  public UserStartValues(long startTime, float startDistance) {
    this.startTime = startTime;
    this.startDistance = startDistance;
  }
}
