/*
 * Connection states, each paired with an int code from 0 to 3 that getValue returns and
 * valueOf(int) maps back.
 */
package com.zensatix.healthdata.entity;

/**
 * 手环连接状态定义
 */
public enum ConnectionState {	
	STATE_UNKNOWN(0),
	STATE_CONNECTING(1),
	STATE_CONNECTED(2),
	STATE_DISCONNECTED(3);
	
	private int value = 0;  
	
	private ConnectionState(int value) {
        this.value = value;  
    }  
  
    /**
     * Overloads the enum's built-in valueOf(String); any code outside 0 to 3, such as 4 or -1,
     * gives null.
     */
    public static ConnectionState valueOf(int value) {    //手写的从int到enum的转换函数  
        switch (value) {  
	        case 0:  
	            return STATE_UNKNOWN;  
	        case 1:  
	            return STATE_CONNECTING;  
	        case 2:  
	        	return STATE_CONNECTED;
            case 3:
                return STATE_DISCONNECTED;
	        default:  
	            return null;  
        }
    }
  
    public int getValue() {  
        return this.value;  
    }  
}
