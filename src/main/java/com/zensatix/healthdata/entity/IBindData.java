/*
 * Abstract bind or unbind request carrying the command kind and a user id; setters return this for
 * chaining, and each subclass builds the request bytes in getBytes.
 */
package com.zensatix.healthdata.entity;

/**
 * 绑定或者解绑结构体
 */
public abstract class IBindData {

    public enum CommandType{
        Bind,
        UnBind
    }
    
    protected CommandType mCommandType;
    protected String userId;
    
    public CommandType getCommandType() {
        return mCommandType;
    }

    public IBindData setCommandType(CommandType commandType) {
        this.mCommandType = commandType;
        return this;
    }
    
    public String getUserId() {
        return userId;
    }

    public IBindData setUserId(String iD) {
        userId = iD;
        return this;
    }

    public abstract byte[] getBytes();
}
