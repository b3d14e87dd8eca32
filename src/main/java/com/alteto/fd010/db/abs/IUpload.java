package com.alteto.fd010.db.abs;

public interface IUpload {
    /**
     * Marks the records of the sport type from startTime up to (not including) endTime as
     * uploaded; false when that could not be done.
     */
    boolean upload(int sportType, int startTime, int endTime);
}
