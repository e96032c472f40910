/*
 * Game languages with their codes; traditional Chinese is fw, stored for Taiwan and Hong Kong
 * locales.
 */
package com.fenravo.game.common.entity.enums;

public enum LocalLanguage {
	English("en"), Chinese_Simplified("zh"), Chinese_Traditional("fw"), Japanese("ja"), Korean("ko"), Spanish("es");

	private final String language;

	LocalLanguage(String language) {
		this.language = language;
	}

	public String getLanguage() {
		return language;
	}
}
