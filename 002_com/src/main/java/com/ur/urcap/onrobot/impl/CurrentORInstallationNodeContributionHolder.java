package com.ur.urcap.onrobot.impl;

/**
 * This class keeps the current ORInstallationNodeContribution in hold.
 */
public class CurrentORInstallationNodeContributionHolder {
    /**
     * This is one eagerly created instance shared by every caller in the bundle.
     */
    private static final CurrentORInstallationNodeContributionHolder OR_INSTALLATION_NODE_CONTRIBUTION_HOLDER = new CurrentORInstallationNodeContributionHolder();
    private IORInstallationNodeContribution currentORInstallationNodeContribution;

    private CurrentORInstallationNodeContributionHolder() {
    }

    /**
     * @return current static object.
     */
    public static CurrentORInstallationNodeContributionHolder getInstance() {
        return OR_INSTALLATION_NODE_CONTRIBUTION_HOLDER;
    }

    /**
     * @return the current ORInstallationNodeContribution.
     */
    public IORInstallationNodeContribution getCurrentORInstallationNodeContribution() {
        // Returns null until a contribution has been set.
        return currentORInstallationNodeContribution;
    }

    /**
     * Set the current ORInstallationNodeContribution.
     *
     * @param orInstallationNodeContribution the ORInstallationNodeContribution to be hold.
     */
    public void setCurrentORInstallationNodeContribution(IORInstallationNodeContribution orInstallationNodeContribution) {
        // Replaces any previous contribution without synchronization. Null is accepted.
        this.currentORInstallationNodeContribution = orInstallationNodeContribution;
    }
}
