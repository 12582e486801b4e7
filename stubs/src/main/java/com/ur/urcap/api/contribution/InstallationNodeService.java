/*
 * Stand-in for the teach pendant's plug-in API, which no registry serves (see README): only the
 * members the plug-in calls, written from its callers.
 */
package com.ur.urcap.api.contribution;

import com.ur.urcap.api.domain.URCapAPI;
import com.ur.urcap.api.domain.data.DataModel;

import java.io.InputStream;

public interface InstallationNodeService {

	InstallationNodeContribution createInstallationNode(URCapAPI api, DataModel model);

	String getTitle();

	InputStream getHTML();
}
