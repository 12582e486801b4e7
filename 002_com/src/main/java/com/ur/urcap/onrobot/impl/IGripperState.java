/*
 * Declares the accessors for a gripper state: a master pose and a slave pose, one width per
 * gripper, which gripper is selected, and two TCP flags. GripperState implements it and
 * IRGSettings extends it.
 */
package com.ur.urcap.onrobot.impl;

public interface IGripperState {

	public boolean isTcpType();

	public void setTcpType(boolean tcpType);

	public boolean isTcpToCurrentWidth();

	public void setTcpToCurrentWidth(boolean tcpToCurrentWidth);

	/**
	 * In GripperState this writes the given pose to the master or to the slave, depending on
	 * slaveSelected, and then stores that choice.
	 */
	public void setGripperState(double x, double y, double z, double rx, double ry,
			double rz, boolean slaveSelected);

	public void printGripperState();

	public boolean isSlaveSelected();

	public void setSlaveSelected(boolean slaveSelected);

	public double getxMaster();

	public void setxMaster(double xMaster);

	public double getyMaster();

	public void setyMaster(double yMaster);

	public double getzMaster();

	public void setzMaster(double zMaster);

	public double getRxMaster();

	public void setRxMaster(double rxMaster);

	public double getRyMaster();

	public void setRyMaster(double ryMaster);

	public double getRzMaster();

	public void setRzMaster(double rzMaster);

	public double getxSlave();

	public void setxSlave(double xSlave);

	public double getySlave();

	public void setySlave(double ySlave);

	public double getzSlave();

	public void setzSlave(double zSlave);

	public double getRxSlave();

	public void setRxSlave(double rxSlave);

	public double getRySlave();

	public void setRySlave(double rySlave);

	public double getRzSlave();

	public void setRzSlave(double rzSlave);

	public int getMasterGripperWidth();

	public void setMasterGripperWidth(int masterGripperWidth);

	public int getSlaveGripperWidth();

	public void setSlaveGripperWidth(int slaveGripperWidth);

}
