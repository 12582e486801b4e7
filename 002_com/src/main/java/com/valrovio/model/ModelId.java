/*
 * Fixed set of gripper model identifiers, including an UNKNOWN value.
 */
package com.valrovio.model;

public enum ModelId {
	UNKNOWN,
	RG2,
	RG6
}
