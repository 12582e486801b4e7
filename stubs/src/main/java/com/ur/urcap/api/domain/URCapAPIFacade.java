/*
 * Stand-in for the teach pendant's plug-in API, which no registry serves (see README): only the
 * members the plug-in calls, written from its callers.
 */
package com.ur.urcap.api.domain;

/**
 * The plug-in finds this class by reflection; the pendant sets the API once it has one.
 */
public final class URCapAPIFacade {

	private static volatile URCapAPI api;

	private URCapAPIFacade() {
	}

	public static URCapAPI getURCapAPI() {
		return api;
	}

	public static void setURCapAPI(URCapAPI urCapAPI) {
		api = urCapAPI;
	}
}
