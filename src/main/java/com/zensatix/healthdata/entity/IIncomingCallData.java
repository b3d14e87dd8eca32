/*
 * Base for incoming-call data: the caller's number, contact name and address, plus the call state
 * (incoming, answered, hung up or missed). Subclasses supply getBytes to encode it.
 */
package com.zensatix.healthdata.entity;

/**
 * @ClassName: IIncomingCallData
 * @Description: 来电数据基类
 */

public abstract class IIncomingCallData {
    String callerAddress, contact, number;

    public enum Phone_Type {
        CallIncoming/*来电*/, Answer/*接听*/, HangUp/*挂断*/, MissedCall/*未接来电*/
    }

    /**
     * Null after the no-argument constructor until setPhoneType is called.
     */
    Phone_Type mPhone_Type;

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String callerNum) {
        this.number = callerNum;
    }

    public String getCallerAddress() {
        return callerAddress;
    }

    public void setCallerAddress(String callerAddress) {
        this.callerAddress = callerAddress;
    }

    public void setPhoneType(Phone_Type phoneType) {
        this.mPhone_Type = phoneType;
    }

    public Phone_Type getPhoneType() {
        return mPhone_Type;
    }

    public IIncomingCallData() {
    }


    public abstract byte[] getBytes();

    /**
     * Sets only the number and the state, so contact and callerAddress stay null until set.
     */
    public IIncomingCallData(String callerRum, Phone_Type phoneType) {
        this.number = callerRum;
        this.mPhone_Type = phoneType;
    }
}
