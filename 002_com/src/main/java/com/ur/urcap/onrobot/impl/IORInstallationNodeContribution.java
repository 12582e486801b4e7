package com.ur.urcap.onrobot.impl;

import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.onrobot.impl.animation.IHeaderView;
import com.ur.urcap.onrobot.impl.animation.IMount3D;
import com.ur.urcap.onrobot.impl.animation.IWidthAnimation;
import com.ur.urcap.onrobot.impl.animation.Zoom;
import com.ur.urcap.onrobot.impl.language.LanguageHandler;

import java.util.ArrayList;

import ixvaTec.IHardwareHandler;

/**
 * This interface is implemented by the ORInstallationNodeContribution class.
 */
public interface IORInstallationNodeContribution extends InstallationNodeContribution {

	/**
	 * Sets masterSlave view.
	 * 
	 * @param slaveSelected true when the slave gripper is selected.
	 */
	public void setMasterSlaveView(boolean slaveSelected);

	/**
	 * Enable or disable RG on UI.
	 * 
	 * @param enableRG boolean to be set.
	 */
	public void setEnableRG(boolean enableRG);

	/**
	 * Enable or disabled HW on UI.
	 * 
	 * @param enable boolean value.
	 */
	public void enableHW(boolean enable);

	/**
	 * sets toolOut1.
	 * 
	 * @param toolOut1 boolean to be set.
	 */
	public void setToolOut1(boolean toolOut1);

	/**
	 * Initialize variables.
	 * 
	 * @param dataModel holds the data properties and saves its state in .urp
	 */
    public void initialize(DataModel dataModel);

	/**
	 * Reports whether the view currently shows the slave rather than the master.
	 */
	public boolean isViewSlaveSelected();

	public void openView();
	
	public void closeView();
	
	
	/**
	 * Indicates if the node contribution has been defined properly and is ready to be saved in the program.
	 * The returned value is used in the implementation to set the enabled state of the node.
	 * @return boolean
	 */
	public boolean isDefined();
	
	/**
	 * Prints TCP string.
	 * @param slave boolean. true for the slave gripper's TCP, false for the master's.
	 * @param gripperState IGripperState object.
	 */
    public ArrayList<String> printTCPString(boolean slave, IGripperState gripperState);

    /**
     * 
     * @return ArrayList of Strings.
     */
	public ArrayList<String> commandScriptDef();
	
    /**
     * Generates the script to be sent to the URScript application
     * This script contains information from the current gripper settings as well as the location,
     * handling the position using TCP.
     *
     * @param writer the script writer the script is written to
     */
	public void generateScript(ScriptWriter writer); 
	
	/**
	 * Returns the width to use for the TCP, given a requested width.
	 */
	public int constrainTCPWidth(int width);
	
	public IMount3D getMount3D();

	public IWidthAnimation getWidthAnimation();

    public IRGSettings getRGSettings();
    
    public IHardwareHandler getHardwareHandler();

    public IHeaderView getHeaderView();
 
    public LanguageHandler getLanguageHandler();
    
    public void setLanguageHandler(LanguageHandler languageHandler);
    
    /**
     * These setters supply the API holder, the contribution holder and the language handler to the
     * contribution.
     */
    public void setUrCapAPIHolder(URCapAPIHolder urCapAPIHolder);
    
    public void setCurrentORInstallationNodeContributionHolder(CurrentORInstallationNodeContributionHolder currentORInstallationNodeContributionHolder);
    
    public void setFinger(Zoom finger);

	/**
	 * The getter returns whatever program node was last passed to the setter.
	 */
	public void setLastAddedRGNode(IORProgramNodeContribution lastAddedORProgramNodeContribution);

	public IORProgramNodeContribution getLastAddedRGNode();
    
}
