/*
 * Contract for moving a LoginUser's game data between local storage and Bmob.
 */
package com.fenravo.game.common;

import com.fenravo.game.bmob.entity.LoginUser;

public interface IData {
	void updateDataToBmob();
	void saveOrUpdateDataToBmob();
	void saveDataToLocal(LoginUser user);
	void saveDataToBmob();
	void createNewData(LoginUser user);
}
