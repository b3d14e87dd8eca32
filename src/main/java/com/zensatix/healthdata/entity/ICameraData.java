/*
 * Abstract camera command holding one of three actions, on, shutter or off, set by the constructor
 * and changeable later; subclasses encode it in getBytes.
 */
package com.zensatix.healthdata.entity;

/**
 * 拍照
 */
public abstract class ICameraData {

    public enum CameraType {
        Camera_On, // 打开摄像头
        Camera_Shutter, // 拍照
        Camera_Off
    }
    
    CameraType mCameraType;

    public ICameraData(CameraType cameraType) {
        mCameraType = cameraType;
    }

    public void setType(CameraType type) {
        mCameraType = type;
    }

    public CameraType getType() {
        return mCameraType;
    }
    
    public abstract byte[] getBytes();
}
