/*
 * Supplies the runtime with a program node that takes no children. It has a fixed id, a title set
 * from outside, an HTML page chosen by the injected control box, and contributions made fresh from
 * a factory. The language handler comes in through the constructor. The title, factory and control
 * box come through setters and must be set before the calls that use them.
 */
package com.ur.urcap.onrobot.impl;

import com.valrovio.model.controlbox.ControlBox;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.ProgramNodeService;
import com.ur.urcap.api.domain.URCapAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.onrobot.impl.language.LanguageHandler;

import java.io.File;
import java.io.InputStream;

import org.springframework.beans.factory.ObjectFactory;

public class ORProgramNodeService implements ProgramNodeService {

    LanguageHandler languageHandler;
    String id;
    private String title;
    private ObjectFactory<InitializableProgramNodeContribution> orProgramNodeContributionFactory;
    ControlBox controlBox;

    public ORProgramNodeService(LanguageHandler pLanguageHandler) {
        languageHandler = pLanguageHandler;
    }

    @Override
    public String getId() {
        // Returns the same literal on every call, so the id does not depend on any injected value.
        return "HelloWorldNode";
    }

    @Override
    public String getTitle() {
        // This is null until setTitle has been called.
        return title;
    }

    @Override
    public InputStream getHTML() {
        String path = new File(controlBox.getHTMLFolder(), "programnode.html").getPath();
        return this.getClass().getResourceAsStream(path);
    }

    @Override
    public boolean isDeprecated() {
        return false;
    }

    @Override
    public boolean isChildrenAllowed() {
        // Returning false keeps other nodes from being placed under this one in the program tree.
        return false;
    }

    @Override
    public ProgramNodeContribution createNode(URCapAPI api, DataModel model) {
        // Each call creates a new contribution and initializes it with the given model; the api
        // argument is not passed on.
        InitializableProgramNodeContribution orProgramNodeContribution = orProgramNodeContributionFactory.getObject();
        orProgramNodeContribution.initialize(model);
        return orProgramNodeContribution;
    }

    public void setTitle(String pTitle) {
        title = pTitle;
    }

    public void setOrProgramNodeContributionFactory(ObjectFactory<InitializableProgramNodeContribution> orProgramNodeContributionFactory) {
        this.orProgramNodeContributionFactory = orProgramNodeContributionFactory;
    }

    public void setControlBox(ControlBox controlBox) {
        this.controlBox = controlBox;
    }
}
