/*
 * Stand-in for the teach pendant's plug-in API, which no registry serves (see README): only the
 * members the plug-in calls, written from its callers.
 */
package com.ur.urcap.api.contribution;

import java.net.URL;

public interface DaemonContribution {

	/**
	 * Installs the resource folder the URL names, relative to the bundle.
	 */
	void installResource(URL url);
}
