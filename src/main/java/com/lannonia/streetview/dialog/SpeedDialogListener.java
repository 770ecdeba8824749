/*
 * Callback contract through which the speed dialog hands back the chosen speed.
 */
package com.lannonia.streetview.dialog;

/**
 * Receives the speed chosen with OK. It is never called on Cancel.
 */
public interface SpeedDialogListener {
    public abstract void onSpeedSelected(double speed);
}
