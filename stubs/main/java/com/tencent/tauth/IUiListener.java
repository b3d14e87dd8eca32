package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's callback: onComplete gets the service's JSONObject.
 */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
