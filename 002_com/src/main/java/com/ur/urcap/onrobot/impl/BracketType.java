package com.ur.urcap.onrobot.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * An enum constant representing the bracket type on the gripper.
 */
public enum BracketType {
	/**
	 * The index is an explicit external number that does not follow declaration order.
	 * valueOf(int) maps it back to the constant.
	 */
	SINGLE(0,false),
	DUAL(2,true),
	PRECISION(1,false),
	UNKNOWN(55,false);
	
	/**
	 * An enum constructor cannot use the enum's own static fields. This nested holder class is
	 * initialized on first use, so the map exists when the constructors fill it.
	 */
	private static final class StaticFields {
		private static final Map<Integer,BracketType> map = new HashMap<>();
	}

	private final int index;
	private final boolean dual;

	BracketType(int index, boolean dual) {
		this.index = index;
		this.dual = dual;
		StaticFields.map.put(index, this);
	}

	/**
	 * An unknown index throws IllegalArgumentException instead of returning UNKNOWN.
	 */
	public static BracketType valueOf(int index) {
		BracketType t = StaticFields.map.get(index);
		if (t == null) {
			throw new IllegalArgumentException("Unrecognized bracket index: " + index);
		}
		return t;
	}

	/**
	 * @return true if this is a dual bracket.
	 */
	public boolean isDual() {
		return dual;
	}
	
	public final int getIndex() {
		return index;
	}
}
