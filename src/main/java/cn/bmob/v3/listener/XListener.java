package cn.bmob.v3.listener;

import B.madness;

public interface XListener {
	void onSuccess(madness data);

	void onFailure(int code, String msg);
}
