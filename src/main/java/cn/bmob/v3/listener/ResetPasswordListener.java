/*
 * Callback pair for password resets: plain success, or failure code and message.
 */
package cn.bmob.v3.listener;

public interface ResetPasswordListener {
	void onSuccess();

	void onFailure(int code, String msg);
}
