package com.fenravo.game.bmob.entity;

/**
 * The player's row on Bmob (class "LoginUser").
 */
public class LoginUser {
	/**
	 * objectId stays null until Bmob creates the row; Gson maps fields by these names.
	 */
	public String objectId;
	public String deviceId;
	public String gameKey;
	public String name;
	public int score;
	public String icon;
}
