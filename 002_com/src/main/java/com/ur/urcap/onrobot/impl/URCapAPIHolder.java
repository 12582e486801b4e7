/*
 * Eagerly created single instance holding the URCap API, set through setAPI. Both getters throw
 * while it is unset: getAPI throws IllegalArgumentException from Spring's Assert, and
 * getAPIMaybeNull throws NullPointerException.
 */
package com.ur.urcap.onrobot.impl;

import com.ur.urcap.api.domain.URCapAPI;

import org.springframework.util.Assert;

/**
 * Singleton to access URCapAPI.
 *
 */
public class URCapAPIHolder {

	private static final URCapAPIHolder UR_CAP_API_HOLDER = new URCapAPIHolder();
	private URCapAPI urCapAPI;

	private URCapAPIHolder(){}

	public static URCapAPIHolder getInstance(){
		return UR_CAP_API_HOLDER;
	}

	public URCapAPI getAPI() {
		Assert.notNull(urCapAPI, "urCapAPI is not set yet");
		return urCapAPI;
	}

	public URCapAPI getAPIMaybeNull() {
		if (urCapAPI == null){
			throw new NullPointerException("Is not set yet: " + "urCapAPI");
		}
		return urCapAPI;
	}

	public void setAPI(URCapAPI urCapAPI) {
		this.urCapAPI = urCapAPI;
	}
}
