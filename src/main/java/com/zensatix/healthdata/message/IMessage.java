/*
 * Base for messages sent to the device: subclasses supply getBytes and must set mMessageBody,
 * since addBytes appends to that buffer at its current position.
 */
package com.zensatix.healthdata.message;

import java.nio.ByteBuffer;

public abstract class IMessage {

	/**
	 * 消息体缓存区
	 */
	protected ByteBuffer mMessageBody;

	public abstract byte[] getBytes();

	/**
	 * 将数据写入消息体缓存区
	 *
	 * @param message 要写入的数据
	 */
	public void addBytes(ByteBuffer message) {
		mMessageBody.put(message);
	}

	/**
	 * 将数据写入消息体缓存区
	 *
	 * @param message 要写入的数据
	 */
	public void addBytes(byte[] message) {
		mMessageBody.put(message);
	}

	public ByteBuffer getMessageBody() {
		return mMessageBody;
	}
}
