/*
 * Stand-in for the teach pendant's plug-in API, which no registry serves (see README): only the
 * members the plug-in calls, written from its callers.
 */
package com.ur.urcap.api.domain;

import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.domain.io.IOModel;

public interface URCapAPI {

	IOModel getIOs();

	<T extends InstallationNodeContribution> T getInstallationNode(Class<T> installationType);

	SoftwareVersion getSoftwareVersion();
}
