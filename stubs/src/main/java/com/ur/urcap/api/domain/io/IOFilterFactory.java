/*
 * Stand-in for the teach pendant's plug-in API, which no registry serves (see README): only the
 * members the plug-in calls, written from its callers.
 */
package com.ur.urcap.api.domain.io;

public final class IOFilterFactory {

	public interface IOFilter {
		boolean accept(IO io);
	}

	private IOFilterFactory() {
	}

	public static IOFilter toolFilter() {
		return new IOFilter() {
			@Override
			public boolean accept(IO io) {
				return io.isToolIO();
			}
		};
	}
}
