package com.fendatix.systemi.server.common;

/**
 * HIGH and MEDIUM equal Thread.MAX_PRIORITY and Thread.NORM_PRIORITY.
 */
public final class ThreadDefs {

    public static final int THREAD_INACTIVE = 0; // Thread not running
    public static final int THREAD_ACTIVE = 1; // Thread running
    public static final int THREAD_SUSPENDED = 2; // Thread suspended
    public static final int THREAD_INUSE = 3; // Not available-engaged in work

    public static final int HIGH = 10; // High priority threads
    public static final int MEDIUM = 5; // Medium priority
    public static final int LOW = 0; // Normal/low priority

}
