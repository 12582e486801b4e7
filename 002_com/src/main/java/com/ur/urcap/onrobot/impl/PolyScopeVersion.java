/*
 * Lists PolyScope version ranges to tell apart, plus an UNRESOLVED value.
 */
package com.ur.urcap.onrobot.impl;

public enum PolyScopeVersion
{
	UNRESOLVED,
	BEFORE_VERSION_3_5,
	VERSION_3_5,
	VERSION_3_6,
	BETWEEN_VERSION_3_6_5_0,
	VERSION_5_X
};
