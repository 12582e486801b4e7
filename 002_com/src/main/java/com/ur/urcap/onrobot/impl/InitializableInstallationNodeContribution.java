/*
 * Adds an initialize step taking the DataModel to an installation node contribution.
 */
package com.ur.urcap.onrobot.impl;

import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.domain.data.DataModel;

public interface InitializableInstallationNodeContribution extends InstallationNodeContribution {

	public void initialize(DataModel dataModel);
}
