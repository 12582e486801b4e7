/*
 * Adds an initialize step taking the DataModel to a program node contribution.
 */
package com.ur.urcap.onrobot.impl;

import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.domain.data.DataModel;

public interface InitializableProgramNodeContribution extends ProgramNodeContribution {

	public void initialize(DataModel dataModel);

}
