/*
 * Contract for the header window: inject the hardware handler, build the window with run(), then
 * move it between the program and install positions or hide it.
 */
package com.ur.urcap.onrobot.impl.animation;

import javax.swing.JButton;

import ixvaTec.IHardwareHandler;

public interface IHeaderView {

	public void setHardwareHandler(IHardwareHandler hardwareHandler);

	/**
	 * Returns the polling thread, which ends when interrupted.
	 */
	public Thread startLEDUpdateThread(final JButton ledToUpdate);

	public void run();

	public void setProgramPosition();

	public void setInstallPosition();

	public void setInactive();

}
