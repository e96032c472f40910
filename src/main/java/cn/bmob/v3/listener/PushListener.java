/*
 * Callback pair for pushes: plain success, or failure code and message.
 */
package cn.bmob.v3.listener;

public interface PushListener {
	void onSuccess();

	void onFailure(int code, String msg);
}
