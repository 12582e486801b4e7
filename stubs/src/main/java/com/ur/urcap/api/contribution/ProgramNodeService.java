/*
 * Stand-in for the teach pendant's plug-in API, which no registry serves (see README): only the
 * members the plug-in calls, written from its callers.
 */
package com.ur.urcap.api.contribution;

import com.ur.urcap.api.domain.URCapAPI;
import com.ur.urcap.api.domain.data.DataModel;

import java.io.InputStream;

public interface ProgramNodeService {

	String getId();

	String getTitle();

	InputStream getHTML();

	boolean isDeprecated();

	boolean isChildrenAllowed();

	ProgramNodeContribution createNode(URCapAPI api, DataModel model);
}
