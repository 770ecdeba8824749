package com.lannonia.streetview.model;

/**
 * Immutable start time and start distance saved per route.
 */
public class MyPreferences$UserStartValues {
  final long startTime;
  final float startDistance;

  public MyPreferences$UserStartValues(long startTime, float startDistance) {
    this.startTime = startTime;
    this.startDistance = startDistance;
  }
}
