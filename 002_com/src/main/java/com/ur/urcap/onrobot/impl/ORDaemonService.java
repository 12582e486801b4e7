/*
 * Registers the daemon's resource folder with the URCap daemon contribution and tells the runtime
 * which script inside that folder to run.
 */
package com.ur.urcap.onrobot.impl;

import com.ur.urcap.api.contribution.DaemonContribution;
import com.ur.urcap.api.contribution.DaemonService;

import java.net.MalformedURLException;
import java.net.URL;

public class ORDaemonService implements DaemonService {

    /**
     * Kept from init so other code can reach it through the getter; it stays null until init has
     * run.
     */
    private DaemonContribution daemonContribution;

    @Override
    public void init(final DaemonContribution daemonContribution) {
        this.daemonContribution = daemonContribution;
        try {
            daemonContribution.installResource(new URL("file:com/ur/urcap/onrobot/impl/daemon/"));
        } catch (MalformedURLException e) {
        }
    }

    @Override
    public URL getExecutable() {
        try {
            // Points into the same folder that init installs, so this file name must match a
            // resource under that folder.
            return new URL("file:com/ur/urcap/onrobot/impl/daemon/onrobot-executable.py");
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public DaemonContribution getDaemonContribution() {
        return daemonContribution;
    }
}
