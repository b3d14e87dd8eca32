package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's response: its error code (0 when all went well).
 */
public class BaseResponse {
	public int errCode;
}
