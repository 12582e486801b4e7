/*
 * Stand-in for the pendant's implementation of the plug-in API (see README): the tool I/Os, the
 * current installation node and the pendant's software version.
 */
package standin.pendant;

import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.domain.SoftwareVersion;
import com.ur.urcap.api.domain.URCapAPI;
import com.ur.urcap.api.domain.io.IOModel;

class PendantAPI implements URCapAPI {

	final ToolIOs toolIOs = new ToolIOs();
	volatile InstallationNodeContribution installationNode;
	private final int[] version = new int[4];

	/**
	 * @param version major.minor.bugfix.build; missing parts are 0
	 */
	PendantAPI(String version) {
		String[] parts = version.split("\\.");
		for (int i = 0; i < parts.length && i < 4; i++) {
			this.version[i] = Integer.parseInt(parts[i].trim());
		}
	}

	@Override
	public IOModel getIOs() {
		return toolIOs;
	}

	@Override
	public <T extends InstallationNodeContribution> T getInstallationNode(Class<T> installationType) {
		return installationType.cast(installationNode);
	}

	@Override
	public SoftwareVersion getSoftwareVersion() {
		return new SoftwareVersion() {
			@Override
			public int getMajorVersion() {
				return version[0];
			}

			@Override
			public int getMinorVersion() {
				return version[1];
			}

			@Override
			public int getBugfixVersion() {
				return version[2];
			}

			@Override
			public int getBuildNumber() {
				return version[3];
			}
		};
	}
}
