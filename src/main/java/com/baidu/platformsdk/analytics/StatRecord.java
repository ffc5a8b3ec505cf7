/*
 * A numbered result for StatUploader. The chained setter marks success, and toString gives the id
 * followed by success or fail.
 */
package com.baidu.platformsdk.analytics;

public class StatRecord {
    private final int id;
    private boolean success;

    private StatRecord(int id) {
        this.id = id;
    }

    public static StatRecord create(int id) {
        return new StatRecord(id);
    }

    public StatRecord setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    @Override
    public String toString() {
        // With id 3 and no setSuccess call, this reads "3 fail".
        return id + (success ? " success" : " fail");
    }
}
