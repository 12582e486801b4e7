/*
 * Holds a tool pose for each of two grippers, master and slave, as x, y, z and rx, ry, rz, plus
 * one width per gripper and flags for the selected gripper and the TCP setting. Both constructors
 * start from resetToGripperStateDefaults, so every field has a known value. setGripperState writes
 * one of the two poses, chosen by its slaveSelected argument, and records that choice; the other
 * members read or write single fields. The master pose, master width and slaveSelected are public
 * fields, so other code can change them without going through the setters.
 */
package com.ur.urcap.onrobot.impl;

/**
 * This class represents the state of the Onrobot Gripper.
 * Its functionality is a minimal set of data that contains the toolside state (TCP) and fingerside state (Master and Slave finger parameters). 
 */
public class GripperState implements IGripperState{
	/**
	 * Master pose; all six values are zero after a reset.
	 */
	public double xMaster;
	public double yMaster;
	public double zMaster;
	public double rxMaster;
	public double ryMaster;
	public double rzMaster;
	/**
	 * Slave pose; it can be reached only through the accessors or setGripperState.
	 */
	private double xSlave;
	private double ySlave;
	private double zSlave;
	private double rxSlave;
	private double rySlave;
	private double rzSlave;
	/**
	 * Widths are ints that reset to 60; this class enforces no range on them.
	 */
	public int masterGripperWidth;
	private int slaveGripperWidth;
	public boolean slaveSelected;
	/**
	 * Protected so subclasses can read it directly; it defaults to true.
	 */
	protected boolean tcpType;
	private boolean tcpToCurrentWidth;

	/**
	 * Protected, so subclasses can call it to restore these values.
	 */
	protected void resetToGripperStateDefaults() {
		xMaster = 0;
		yMaster = 0;
		zMaster = 0;
		rxMaster = 0;
		ryMaster = 0;
		rzMaster = 0;
		xSlave = 0;
		ySlave = 0;
		zSlave = 0;
		rxSlave = 0;
		rySlave = 0;
		rzSlave = 0;
		masterGripperWidth = 60;
		slaveGripperWidth = 60;
		slaveSelected = false;
		tcpType = true;
		tcpToCurrentWidth = true;
	}
	
    public boolean isTcpType() {
        return tcpType;
    }

    public void setTcpType(boolean tcpType) {
        this.tcpType = tcpType;
    }

    public boolean isTcpToCurrentWidth() {
        return tcpToCurrentWidth;
    }

    public void setTcpToCurrentWidth(boolean tcpToCurrentWidth) {
        this.tcpToCurrentWidth = tcpToCurrentWidth;
    }

    public GripperState() {
		resetToGripperStateDefaults();
	}

	/**
	 * this() runs first, so the slave pose, slave width, slaveSelected and tcpToCurrentWidth keep
	 * their defaults, and only the master pose, master width and tcpType come from the arguments.
	 * For example, new GripperState(0,0,150,0,0,0,40,false) gives masterGripperWidth 40 and
	 * slaveGripperWidth 60.
	 */
	public GripperState(double x, double y, double z, double rx, double ry,
						double rz, int gripWidth, boolean tcpType) {
		this();
		this.xMaster = x;
		this.yMaster = y;
		this.zMaster = z;
		this.rxMaster = rx;
		this.ryMaster = ry;
		this.rzMaster = rz;
		this.masterGripperWidth = gripWidth;
		this.tcpType = tcpType;
	}
	
	/**
	 * The other gripper's pose is left untouched: calling this with slaveSelected true writes only
	 * the six slave fields and then marks the slave as selected.
	 */
	public void setGripperState(double x, double y, double z, double rx, double ry,
						double rz,  boolean slaveSelected) {
		if(!slaveSelected) {
			this.xMaster = x;
			this.yMaster = y;
			this.zMaster = z;
			this.rxMaster = rx;
			this.ryMaster = ry;
			this.rzMaster = rz;
		} else {
			this.xSlave = x;
			this.ySlave = y;
			this.zSlave = z;
			this.rxSlave = rx;
			this.rySlave = ry;
			this.rzSlave = rz;
		}
		// Set after the write in both branches, so the flag always names the pose that was written
		// last.
		this.slaveSelected = slaveSelected;
	}

	/**
	 * Writes the fields to standard output, one per line, between start and end marker lines.
	 */
	public void printGripperState() {
		System.out.println("---- Printing GripperState----");
		System.out.println("xMaster: " + xMaster);
		System.out.println("yMaster: " + yMaster);
		System.out.println("zMaster: " + zMaster);
		System.out.println("rxMaster: " + rxMaster);
		System.out.println("ryMaster: " + ryMaster);
		System.out.println("rzMaster: " + rzMaster);
		System.out.println("xSlave: " + xSlave);
		System.out.println("ySlave: " + ySlave);
		System.out.println("zSlave: " + zSlave);
		System.out.println("rxSlave: " + rxSlave);
		System.out.println("rySlave: " + rySlave);
		System.out.println("rzSlave: " + rzSlave);
		System.out.println("masterGripperWidth: " + masterGripperWidth);
		System.out.println("slaveGripperWidth: " + slaveGripperWidth);
		System.out.println("slaveSelected: " + slaveSelected);
		System.out.println("tcpToCurrentWidth: " + tcpToCurrentWidth);
		System.out.println("---- End of print GripperState----");
	}


	public boolean isSlaveSelected() {
		return slaveSelected;
	}



	public void setSlaveSelected(boolean slaveSelected) {
		this.slaveSelected = slaveSelected;
	}



	public double getxMaster() {
		return xMaster;
	}



	public void setxMaster(double xMaster) {
		this.xMaster = xMaster;
	}



	public double getyMaster() {
		return yMaster;
	}



	public void setyMaster(double yMaster) {
		this.yMaster = yMaster;
	}



	public double getzMaster() {
		return zMaster;
	}



	public void setzMaster(double zMaster) {
		this.zMaster = zMaster;
	}



	public double getRxMaster() {
		return rxMaster;
	}



	public void setRxMaster(double rxMaster) {
		this.rxMaster = rxMaster;
	}



	public double getRyMaster() {
		return ryMaster;
	}



	public void setRyMaster(double ryMaster) {
		this.ryMaster = ryMaster;
	}



	public double getRzMaster() {
		return rzMaster;
	}



	public void setRzMaster(double rzMaster) {
		this.rzMaster = rzMaster;
	}



	public double getxSlave() {
		return xSlave;
	}



	public void setxSlave(double xSlave) {
		this.xSlave = xSlave;
	}



	public double getySlave() {
		return ySlave;
	}



	public void setySlave(double ySlave) {
		this.ySlave = ySlave;
	}



	public double getzSlave() {
		return zSlave;
	}



	public void setzSlave(double zSlave) {
		this.zSlave = zSlave;
	}



	public double getRxSlave() {
		return rxSlave;
	}



	public void setRxSlave(double rxSlave) {
		this.rxSlave = rxSlave;
	}



	public double getRySlave() {
		return rySlave;
	}



	public void setRySlave(double rySlave) {
		this.rySlave = rySlave;
	}


	public double getRzSlave() {
		return rzSlave;
	}


	public void setRzSlave(double rzSlave) {
		this.rzSlave = rzSlave;
	}


	public int getMasterGripperWidth() {
		return masterGripperWidth;
	}


	public void setMasterGripperWidth(int masterGripperWidth) {
		this.masterGripperWidth = masterGripperWidth;
	}


	public int getSlaveGripperWidth() {
		return slaveGripperWidth;
	}


	public void setSlaveGripperWidth(int slaveGripperWidth) {
		this.slaveGripperWidth = slaveGripperWidth;
	}


}
