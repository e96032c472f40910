/*
 * Callback pair for email verification: plain success, or failure code and message.
 */
package cn.bmob.v3.listener;

public interface EmailVerifyListener {
	void onSuccess();

	void onFailure(int code, String msg);
}
