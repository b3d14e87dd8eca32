/*
 * Base for payment data, marked as either a transaction record or a balance entry by
 * PayCommandType. Setters return this so calls chain, for example
 * setId(3).setMerchantName("Shop"). toString builds one log line ending in a newline, and
 * subclasses supply the byte encoding.
 */
package com.zensatix.healthdata.entity;

import com.zensatix.healthdata.util.DateConvertUtil;

/**
 * @ClassName: IPayRecordData
 * @Description: 支付记录数据基类
 */

public abstract class IPayRecordData {
    public enum PayCommandType {payRecord, payBalance}

    protected PayCommandType mPayCommandType = PayCommandType.payRecord;
    protected int id;
    /**
     * toString reads this as seconds, scaling it by 1000 before formatting.
     */
    protected int time;
    protected int transType;

    protected float balance;
    protected float transAmount;
    protected String merchantName;

    public IPayRecordData(PayCommandType commandType) {
        mPayCommandType = commandType;
        // -1 marks no type; toString prints transType only when it is above 0, so both -1 and 0
        // are left out.
        transType = -1;
        // While null, toString leaves the merchant out of the log line.
        merchantName = null;
    }

    /**
     * Chains to the other constructor, so a record built here is payRecord with transType -1 and
     * no merchant, while id and balance stay 0.
     */
    public IPayRecordData(int time, float transAmount) {
        this(PayCommandType.payRecord);
        this.time = time;
        this.transAmount = transAmount;
    }

    public int getId() {
        return id;
    }

    public float getBalance() {
        return balance;
    }

    public IPayRecordData setBalance(float balance) {
        this.balance = balance;
        return this;
    }

    public PayCommandType getmPayCommandType() {
        return mPayCommandType;
    }

    public IPayRecordData setmPayCommandType(PayCommandType mPayCommandType) {
        this.mPayCommandType = mPayCommandType;
        return this;
    }

    public IPayRecordData setId(int id) {
        this.id = id;
        return this;
    }

    public int getTime() {
        return time;
    }

    public IPayRecordData setTime(int time) {
        this.time = time;
        return this;
    }

    public int getTransType() {
        return transType;
    }

    public IPayRecordData setTransType(int transType) {
        this.transType = transType;
        return this;
    }

    public float getTransAmount() {
        return transAmount;
    }

    public IPayRecordData setTransAmount(float transAmount) {
        this.transAmount = transAmount;
        return this;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public IPayRecordData setMerchantName(String merchantName) {
        this.merchantName = merchantName;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("PayRecordData--id:").append(id)
                .append(", time:").append(DateConvertUtil.convertTimeToString((long)time * 1000, "MM/dd HH:mm:ss"))
                .append(", transAmount:").append(transAmount);
        if (transType > 0) stringBuilder.append(", transType:").append(transType);
        if (merchantName != null) stringBuilder.append(", merchantName:").append(merchantName);
        stringBuilder.append("\n");
        return stringBuilder.toString();
    }

    public abstract byte[] getBytes();

}
