/*
 * Contract for logging in with a completion callback, and for creating or saving a LoginUser.
 */
package com.fenravo.game.common;

import com.fenravo.game.bmob.entity.LoginUser;

public interface ILogin {
	void login(LoginCallback callback);
	void newLoginUser(LoginUser user);
	void saveLoginUser(LoginUser user);
	
	public interface LoginCallback{
		void callback();
	}
}
