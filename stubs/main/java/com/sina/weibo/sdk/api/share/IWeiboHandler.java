package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's handler: a screen that shares to Weibo takes its response.
 */
public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
