package com.alteto.fd010.db.abs;

public interface IUpload {
    /**
     * The flag tells whether the whole upload finished; the meaning of the arguments lies with
     * implementers.
     */
    boolean upload(int lastTime, int readFirstOrSecond, int countPerPackage);
}
