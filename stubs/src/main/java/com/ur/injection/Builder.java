/*
 * Stand-in for the pendant's own class: the pendant announces a service under this name once it
 * has injected the plug-ins, and the plug-in's URSoftware listens for it.
 */
package com.ur.injection;

public interface Builder {
}
