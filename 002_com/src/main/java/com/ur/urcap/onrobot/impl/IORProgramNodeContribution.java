/*
 * Declares what a program node contribution offers: a title, initialization from a DataModel,
 * opening and closing its view, a defined state, script generation, open settings, and setters for
 * the shared language handler, the API holder and the installation node holder.
 */
package com.ur.urcap.onrobot.impl;

import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.onrobot.impl.language.LanguageHandler;

/**
 * This interface is implemented by the ORProgramNodeContribution class.
 */
public interface IORProgramNodeContribution{

    public void trigIsDefined();

    public String getTitle();

    public void initialize(DataModel dataModel);

    public void openView();

    public void closeView();

    public boolean isDefined();

    public void generateScript(ScriptWriter writer);

	public void setOpenDown(boolean openDown);
	
	public void setOpen(boolean open);

	public void setLanguageHandler(LanguageHandler languageHandler);

	public void setUrCapAPIHolder(URCapAPIHolder urCapAPIHolder);

	public void setCurrentORInstallationNodeContributionHolder(CurrentORInstallationNodeContributionHolder currentORInstallationNodeContributionHolder);

	

}
