/*
 * Registers the TCP program node: it reports an injected id and title, serves the node's HTML page
 * and allows no children. It creates each node by getting a contribution from the injected factory
 * and initializing it with the node's DataModel.
 */
package com.ur.urcap.onrobot.impl;

import com.valrovio.model.controlbox.ControlBox;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.ProgramNodeService;
import com.ur.urcap.api.domain.URCapAPI;
import com.ur.urcap.api.domain.data.DataModel;

import java.io.File;
import java.io.InputStream;

import org.springframework.beans.factory.ObjectFactory;

public class ORProgramNodeTCPService implements ProgramNodeService {

	private ObjectFactory<InitializableProgramNodeContribution> orProgramNodeTCPContributionFactory;
	private ControlBox controlBox;
	private String id;
	private String title;

	@Override
	public String getId() {
		return id;
	}
		
	public String getTitle() {
		return title;
	}

	@Override
	public InputStream getHTML() {
		// Builds the path under the control box's HTML folder; getResourceAsStream resolves it on
		// the classpath, relative to this class's package unless it begins with a slash.
		String path = new File(controlBox.getHTMLFolder(), "programTCPnode.html").getPath();
		return getClass().getResourceAsStream(path);
	}

	@Override
	public boolean isDeprecated() {
		return false;
	}

	@Override
	public boolean isChildrenAllowed() {
		return false;
	}

	@Override
	public ProgramNodeContribution createNode(URCapAPI api, DataModel model) {
		InitializableProgramNodeContribution orProgramNodeTCPContribution = orProgramNodeTCPContributionFactory.getObject();
		// initialize runs before the contribution is returned, so the caller never receives an
		// uninitialized node.
		orProgramNodeTCPContribution.initialize(model);
		return orProgramNodeTCPContribution;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setOrProgramNodeTCPContributionFactory(ObjectFactory<InitializableProgramNodeContribution> orProgramNodeTCPContributionFactory) {
		this.orProgramNodeTCPContributionFactory = orProgramNodeTCPContributionFactory;
	}

	public void setControlBox(ControlBox controlBox) {
		this.controlBox = controlBox;
	}

}
