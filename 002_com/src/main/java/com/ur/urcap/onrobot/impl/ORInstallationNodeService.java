/*
 * Builds the gripper configuration installation node for the runtime and serves its title and HTML
 * page. Every collaborator arrives through a setter, so all of them must be set before the runtime
 * calls any interface method. Each node comes fresh from the factory and is initialized with the
 * runtime's data model. It is then passed to a shared holder, through which other code can reach
 * the current node.
 */
package com.ur.urcap.onrobot.impl;

import com.valrovio.model.controlbox.ControlBox;
import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.contribution.InstallationNodeService;
import com.ur.urcap.api.domain.URCapAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.onrobot.impl.language.LanguageHandler;

import java.io.File;
import java.io.InputStream;

import org.springframework.beans.factory.ObjectFactory;

public class ORInstallationNodeService implements InstallationNodeService {
    private ObjectFactory<IORInstallationNodeContribution> orInstallationNodeContributionFactory;
    private LanguageHandler languageHandler;
    private CurrentORInstallationNodeContributionHolder currentORInstallationNodeContributionHolder;
    private URCapAPIHolder urCapAPIHolder;
    private ControlBox controlBox;


    @Override
    public InstallationNodeContribution createInstallationNode(URCapAPI api, DataModel model) {
        // The API is stored before the factory creates and initializes the contribution, so the
        // holder already has it during those steps.
        urCapAPIHolder.setAPI(api);
        IORInstallationNodeContribution orInstallationNodeContribution = orInstallationNodeContributionFactory.getObject();
        orInstallationNodeContribution.initialize(model);
        // The holder is handed the contribution only after initialize has run, so it never
        // receives a half-built node.
        currentORInstallationNodeContributionHolder.setCurrentORInstallationNodeContribution(orInstallationNodeContribution);
        return orInstallationNodeContribution;
    }

    @Override
    public String getTitle() {
        return languageHandler.getTranslation("RGConfiguration", "RG Configuration");
    }

    @Override
    public InputStream getHTML() {
        // The path joins the control box's HTML folder with the file name, so the page loaded
        // depends on which ControlBox is injected. The path is resolved relative to this class's
        // package unless it starts with a slash, and getResourceAsStream returns null if no
        // resource is found.
        return this.getClass().getResourceAsStream(new File(controlBox.getHTMLFolder(), "installation.html").getPath());
    }

    public void setOrInstallationNodeContributionFactory(ObjectFactory<IORInstallationNodeContribution> orInstallationNodeContributionFactory) {
        this.orInstallationNodeContributionFactory = orInstallationNodeContributionFactory;
    }

    public void setLanguageHandler(LanguageHandler languageHandler) {
        this.languageHandler = languageHandler;
    }

    public void setCurrentORInstallationNodeContributionHolder(CurrentORInstallationNodeContributionHolder currentORInstallationNodeContributionHolder) {
        this.currentORInstallationNodeContributionHolder = currentORInstallationNodeContributionHolder;
    }

    public void setUrCapAPIHolder(URCapAPIHolder urCapAPIHolder) {
        this.urCapAPIHolder = urCapAPIHolder;
    }

    public void setControlBox(ControlBox controlBox) {
        this.controlBox = controlBox;
    }
}
