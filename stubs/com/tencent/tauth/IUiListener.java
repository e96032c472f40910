/*
 * Stand-in for the Tencent QQ sign-in SDK (a sign-in service, not rebuilt): signing in succeeds at
 * once with a newly made token.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
