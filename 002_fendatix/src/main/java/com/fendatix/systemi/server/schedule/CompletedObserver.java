/*
 * Callback contract whose single method, tellCompleted, signals that some work has finished.
 */
package com.fendatix.systemi.server.schedule;

public interface CompletedObserver {
    public void tellCompleted ();
}
