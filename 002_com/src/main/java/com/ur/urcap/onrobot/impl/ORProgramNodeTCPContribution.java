/*
 * Edits a tool centre point for a program node: master and slave pose values, a gripper width, a
 * TCP type and a slave flag, all held in the injected IGripperState, which is also handed to the
 * installation's 3D view and script printer. initialize and openView load these from the node's
 * DataModel, fill missing keys from the installation's RG settings, and write them straight back.
 * Type, width, measured-width and slave inputs go to controlEvent and the pose fields go to
 * spatialVectorEvent. Both push values to the object from getMount3D(), copy its recomputed values
 * into the fields and save to the model.
 */
package com.ur.urcap.onrobot.impl;

import com.valrovio.model.GripperModel;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.ui.annotation.Input;
import com.ur.urcap.api.ui.annotation.Label;
import com.ur.urcap.api.ui.component.InputCheckBox;
import com.ur.urcap.api.ui.component.InputEvent;
import com.ur.urcap.api.ui.component.InputRadioButton;
import com.ur.urcap.api.ui.component.InputTextField;
import com.ur.urcap.api.ui.component.LabelComponent;
import com.ur.urcap.onrobot.impl.language.LanguageHandler;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import javax.imageio.ImageIO;

public class ORProgramNodeTCPContribution implements ProgramNodeContribution, InitializableProgramNodeContribution {

	private LanguageHandler languageHandler;
	/**
	 * Keys stored here: x..rz for the master pose, xS..rzS for the slave pose, width, tcpType,
	 * measuredWidthEnable, slaveSelected, and NAME for the title.
	 */
	private DataModel model;
	/**
	 * Model key under which updateName stores the node title; getName also uses "TCP" as the
	 * fallback title.
	 */
	private final String NAME = "TCP";
	private int testCounter = 0;
	
	/**
	 * True from openView until closeView; generateScript refreshes the 3D view only while it is
	 * set.
	 */
	private boolean viewOpen;
		
	private boolean isViewOpen() {
		return viewOpen;
	}

	private void setViewOpen(boolean viewOpen) {
		this.viewOpen = viewOpen;
	}

	/**
	 * Handlers ignore input unless this is true. openView clears it while it loads and writes the
	 * controls and sets it once they agree, and closeView clears it again.
	 */
	private boolean enableActionEvents=false;
	/**
	 * Text placed between the parentheses of the title; it is empty when the TCP follows the
	 * measured width.
	 */
	private String tempGripperWidth = "";
	private int tempWidth;
		
	/**
	 * Shared state this node edits; openView and generateScript also pass it to the 3D view, and
	 * generateScript passes it to printTCPString.
	 */
	private IGripperState gripperState;
	private IORInstallationNodeContribution installNode;
	private CurrentORInstallationNodeContributionHolder currentORInstallationNodeContributionHolder;
	
	private GripperModel gripperModel;
	
	/**
	 * When this button is selected, controlsToGripperState stores tcpType false; it is disabled
	 * while the measured-width box is checked.
	 */
	@Input(id = "absolute")
	private InputRadioButton tFlangeTCP;

	@Input(id = "relative")
	private InputRadioButton tRGTCP;
			
	@Label(id = "flange")
	private LabelComponent flange;

	@Label(id = "RG")
	private LabelComponent RG;
	
	@Input(id = "Xtcp")
	private InputTextField xField;

	@Input(id = "Ytcp")
	private InputTextField yField;

	@Input(id = "Ztcp")
	private InputTextField zField;

	@Input(id = "RXtcp")
	private InputTextField rxField;

	@Input(id = "RYtcp")
	private InputTextField ryField;

	@Input(id = "RZtcp")
	private InputTextField rzField;

	@Label(id = "Xlabel")
	private LabelComponent xLabel;

	@Label(id = "Ylabel")
	private LabelComponent yLabel;

	@Label(id = "Zlabel")
	private LabelComponent zLabel;

	@Label(id = "RXlabel")
	private LabelComponent rxLabel;

	@Label(id = "RYlabel")
	private LabelComponent ryLabel;

	@Label(id = "RZlabel")
	private LabelComponent rzLabel;

	@Label(id = "measuredWidthLbl")
	private LabelComponent measuredWidthLbl;

	@Label(id = "mm1")
	private LabelComponent mm1Lbl;

	@Label(id = "mm2")
	private LabelComponent mm2Lbl;

	@Label(id = "mm3")
	private LabelComponent mm3Lbl;

	@Label(id = "mm4")
	private LabelComponent mm4Lbl;

	// gripper
	@Input(id = "widthtcp")
	private InputTextField widthField;

	@Label(id = "adjustTCPLbl")
	private LabelComponent adjustTCPLbl;

	/**
	 * When checked, the width field and the flange button are disabled and tcpType is forced to
	 * true.
	 */
	@Input(id = "measuredWidthCBox")
	private InputCheckBox measuredWidthCBox;
	
	@Input(id = "masterRadioBtn")
	private InputRadioButton masterRadioBtn;
	@Input(id = "slaveRadioBtn")
	private InputRadioButton slaveRadioBtn;

	@Label(id = "masterRadioBtnLbl")
	private LabelComponent masterRadioBtnLbl;
	
	@Label(id = "slaveRadioBtnLbl")
	private LabelComponent slaveRadioBtnLbl;

	DecimalFormatSymbols otherSymbols;
	DecimalFormat dF;

	/**
	 * Loading and then saving writes every key, so a new node's model gets the installation's RG
	 * defaults before its view is ever opened.
	 */
	@Override
	public void initialize(DataModel model) {
		this.model = model;
		// Fetched first because loadTCPFromModel takes its defaults from this installation node.
		installNode = currentORInstallationNodeContributionHolder.getCurrentORInstallationNodeContribution();
		loadTCPFromModel();
		saveTCPToModel();

		updateName();
	}
	@Input(id = "absolute")
	private void absoluteInput(InputEvent event) {
		controlEvent(event);
	}	

	@Input(id = "Xtcp")
	private void xtcpInput(InputEvent event) {
		spatialVectorEvent(event);
	}

	@Input(id = "Ytcp")
	private void ytcpInput(InputEvent event) {
		spatialVectorEvent(event);
	}

	@Input(id = "Ztcp")
	private void zInput(InputEvent event) {
		spatialVectorEvent(event);
	}

	@Input(id = "RXtcp")
	private void rxInput(InputEvent event) {
		spatialVectorEvent(event);
	}

	@Input(id = "RYtcp")
	private void ryInput(InputEvent event) {
		spatialVectorEvent(event);
	}

	@Input(id = "RZtcp")
	private void rzInput(InputEvent event) {
		spatialVectorEvent(event);
	}

	@Input(id = "widthtcp")
	private void widthInput(InputEvent event) {
		controlEvent(event);
	}

	@Input(id = "measuredWidthCBox")
	private void measuredWidthInput(InputEvent event) {
		controlEvent(event);
	}
	@Input(id = "slaveRadioBtn")
	private void slaveRadioBtnInput(InputEvent event) {
		controlEvent(event);
	}
	/**
	 * Commas become dots and are parsed with English symbols, so "12,5" and "12.5" both give
	 * 12.5f. If a field fails to parse, the exception is swallowed: later setters are skipped,
	 * earlier ones stay applied, and moveTCP still runs.
	 */
	private void updateMount3D() {
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
		otherSymbols.setDecimalSeparator('.');
		DecimalFormat dF = new DecimalFormat("#.#####",otherSymbols);
		try {
			setX(dF.parse(xField.getText().replace(',', '.')).floatValue());
			setY(dF.parse(yField.getText().replace(',', '.')).floatValue());
			setZ(dF.parse(zField.getText().replace(',', '.')).floatValue());
			setRX(dF.parse(rxField.getText().replace(',', '.')).floatValue());
			setRY(dF.parse(ryField.getText().replace(',', '.')).floatValue());
			setRZ(dF.parse(rzField.getText().replace(',', '.')).floatValue());
		} catch (Exception e) {
		}
		installNode.getMount3D().moveTCP();
	}
	/**
	 * Pose fields get plain String.valueOf text, while the width goes through the language
	 * handler's locale formatting.
	 */
	private void gripperStateToControls(){
		xField.setText(String.valueOf(gripperState.getxMaster()));
		yField.setText(String.valueOf(gripperState.getyMaster()));
		zField.setText(String.valueOf(gripperState.getzMaster()));
		rxField.setText(String.valueOf(gripperState.getRxMaster()));
		ryField.setText(String.valueOf(gripperState.getRyMaster()));
		rzField.setText(String.valueOf(gripperState.getRzMaster()));
		widthField.setText(languageHandler.formatDoubleToLocalString((double)gripperState.getMasterGripperWidth()));
		measuredWidthCBox.setSelected(gripperState.isTcpToCurrentWidth());
		widthField.setEnabled(!gripperState.isTcpToCurrentWidth());
		if (gripperState.isTcpType()){
			tRGTCP.setSelected();
		}else{
			tFlangeTCP.setSelected();	
		}
		// In measured-width mode the flange option is disabled, so the RG button is selected and
		// tcpType is set true in the state too, keeping the state and the controls in step.
		tFlangeTCP.setEnabled(!gripperState.isTcpToCurrentWidth());
		if (!tFlangeTCP.isEnabled()){
			tRGTCP.setSelected();
			gripperState.setTcpType(true);
		}

		if (gripperState.isSlaveSelected()){
			slaveRadioBtn.setSelected();
		}else{
			masterRadioBtn.setSelected();
		}
		installNode.getMount3D().enableTCPGraspingPoints(gripperState.isTcpToCurrentWidth());
	}
	/**
	 * In measured-width mode the radio choice is overridden to tcpType true. The width text is
	 * parsed to a double and truncated by intValue before constrainTCPWidth clamps it, so a parsed
	 * 85.7 becomes 85 before the constraint applies.
	 */
	private void controlsToGripperState(){
		gripperState.setSlaveSelected(slaveRadioBtn.isSelected());
		gripperState.setTcpToCurrentWidth(measuredWidthCBox.isSelected());
		gripperState.setTcpType(!tFlangeTCP.isSelected());
		if (gripperState.isTcpToCurrentWidth()){
			gripperState.setTcpType(true);
		}
		tempWidth = (installNode.constrainTCPWidth(languageHandler.formatStringToEnglishDouble(widthField.getText()).intValue()));
		gripperState.setMasterGripperWidth(tempWidth);
	}
	/**
	 * Calls exchange on the 3D view and refreshes the fields only when this node's slave flag
	 * differs from the flag in the installation RG settings; when they agree, nothing happens.
	 */
	private void gripperStateExchange(){	
		if (gripperState.isSlaveSelected()){
			if (!installNode.getRGSettings().isSlaveSelected()){
				installNode.getMount3D().exchange();
				calcUpdateTextfields();
			}
		}else{
			if (installNode.getRGSettings().isSlaveSelected()){
				installNode.getMount3D().exchange();
				calcUpdateTextfields();
			}
		}
	}
	/**
	 * Writes all sixteen keys, then calls updateName so the title reflects the width and slave
	 * flag just stored.
	 */
	private void saveTCPToModel() {
		model.set("x", gripperState.getxMaster());
		model.set("y", gripperState.getyMaster());
		model.set("z", gripperState.getzMaster());
		model.set("rx", gripperState.getRxMaster());
		model.set("ry", gripperState.getRyMaster());
		model.set("rz", gripperState.getRzMaster());

		model.set("xS", gripperState.getxSlave());
		model.set("yS", gripperState.getySlave());
		model.set("zS", gripperState.getzSlave());
		model.set("rxS", gripperState.getRxSlave());
		model.set("ryS", gripperState.getRySlave());
		model.set("rzS", gripperState.getRzSlave());

		model.set("width", gripperState.getMasterGripperWidth());
		model.set("tcpType", gripperState.isTcpType());		
		model.set("measuredWidthEnable", gripperState.isTcpToCurrentWidth());
		model.set("slaveSelected", gripperState.isSlaveSelected());

		updateName();
	}

	/**
	 * Missing keys fall back to the installation RG settings, except measuredWidthEnable, which
	 * defaults to true, and slaveSelected, which defaults to false. A new node therefore follows
	 * the measured width on the master.
	 */
	private void loadTCPFromModel() {
		gripperState.setxMaster(model.get("x", installNode.getRGSettings().getxMaster()));
		gripperState.setyMaster(model.get("y", installNode.getRGSettings().getyMaster()));
		gripperState.setzMaster(model.get("z", installNode.getRGSettings().getzMaster()));
		gripperState.setRxMaster(model.get("rx", installNode.getRGSettings().getRxMaster()));
		gripperState.setRyMaster(model.get("ry", installNode.getRGSettings().getRyMaster()));
		gripperState.setRzMaster(model.get("rz", installNode.getRGSettings().getRzMaster()));

		gripperState.setxSlave(model.get("xS", installNode.getRGSettings().getxSlave()));
		gripperState.setySlave(model.get("yS", installNode.getRGSettings().getySlave()));
		gripperState.setzSlave(model.get("zS", installNode.getRGSettings().getzSlave()));
		gripperState.setRxSlave(model.get("rxS", installNode.getRGSettings().getRxSlave()));
		gripperState.setRySlave(model.get("ryS", installNode.getRGSettings().getRySlave()));
		gripperState.setRzSlave(model.get("rzS", installNode.getRGSettings().getRzSlave()));
	
		gripperState.setMasterGripperWidth(model.get("width", installNode.getRGSettings().getMasterGripperWidth()));
		gripperState.setTcpType(model.get("tcpType", installNode.getRGSettings().isTcpType()));
		gripperState.setTcpToCurrentWidth(model.get("measuredWidthEnable", true));
		gripperState.setSlaveSelected(model.get("slaveSelected", false));
	}
	
	/**
	 * Prints each stored value, falling back to the current gripperState when a key is absent; the
	 * hash code tells node instances apart.
	 */
	public void printModelValues() {
		System.out.println("--- Values stored in datamodel for " + this.hashCode() + " ---");
		System.out.println("x:" + model.get("x", gripperState.getxMaster()));
		System.out.println("y:" + model.get("y", gripperState.getyMaster()));
		System.out.println("z:" + model.get("z", gripperState.getzMaster()));
		System.out.println("rx:" + model.get("rx", gripperState.getRxMaster()));
		System.out.println("ry:" + model.get("ry", gripperState.getRyMaster()));
		System.out.println("rz:" + model.get("rz", gripperState.getRzMaster()));
		System.out.println("x:" + model.get("xS", gripperState.getxSlave()));
		System.out.println("y:" + model.get("yS", gripperState.getySlave()));
		System.out.println("z:" + model.get("zS", gripperState.getzSlave()));
		System.out.println("rx:" + model.get("rxS", gripperState.getRxSlave()));
		System.out.println("ry:" + model.get("ryS", gripperState.getRySlave()));
		System.out.println("rz:" + model.get("rzS", gripperState.getRzSlave()));
		System.out.println("master gripper width:" + model.get("width", gripperState.getMasterGripperWidth()));
		System.out.println("tcpType:" + model.get("tcpType", gripperState.isTcpType()));
		System.out.println("tcp to current width:" + model.get("measuredWidthEnable", gripperState.isTcpToCurrentWidth()));
		System.out.println("slaveSelected:" + model.get("slaveSelected", gripperState.isSlaveSelected()));
		System.out.println("--- Values stored printing done ---");
	}
	/**
	 * Each label's current text is the fallback when a key has no translation; all four unit
	 * labels share the key "mm".
	 */
	private void translateProgramContribution() {
		//Labels
		xLabel.setText(languageHandler.getTranslation("xLabel",xLabel.getText()));
		yLabel.setText(languageHandler.getTranslation("yLabel",yLabel.getText()));
		zLabel.setText(languageHandler.getTranslation("zLabel",zLabel.getText()));
		rxLabel.setText(languageHandler.getTranslation("rxLabel",rxLabel.getText()));
		ryLabel.setText(languageHandler.getTranslation("ryLabel",ryLabel.getText()));
		rzLabel.setText(languageHandler.getTranslation("rzLabel",rzLabel.getText()));
		mm1Lbl.setText(languageHandler.getTranslation("mm", "mm"));
		mm2Lbl.setText(languageHandler.getTranslation("mm", "mm"));
		mm3Lbl.setText(languageHandler.getTranslation("mm", "mm"));
		mm4Lbl.setText(languageHandler.getTranslation("mm", "mm"));
		adjustTCPLbl.setText(languageHandler.getTranslation("adjustTCPLbl",adjustTCPLbl.getText()));
		measuredWidthLbl.setText(languageHandler.getTranslation("measuredWidthLbl",measuredWidthLbl.getText()));
		masterRadioBtnLbl.setText(languageHandler.getTranslation("master", masterRadioBtnLbl.getText()));
		slaveRadioBtnLbl.setText(languageHandler.getTranslation("slave", slaveRadioBtnLbl.getText()));
	}
	
	/**
	 * calcTCPvalues must run before updateTextfields, which only copies the view's computed
	 * strings into the fields.
	 */
	private void calcUpdateTextfields(){
		installNode.getMount3D().calcTCPvalues();
		updateTextfields();
	}
	private void updateTextfields(){
		xField.setText(installNode.getMount3D().getXx());
		yField.setText(installNode.getMount3D().getYy());
		zField.setText(installNode.getMount3D().getZz());
		rxField.setText(installNode.getMount3D().getRX());
		ryField.setText(installNode.getMount3D().getRY());
		rzField.setText(installNode.getMount3D().getRZ());
	}
	/**
	 * The width is pushed to the view both before and after the controls are read, because
	 * controlsToGripperState may change it. The round trip from controls to state and back
	 * re-applies the measured-width rules. The exchange, view update, field refresh and save
	 * follow. In measured-width mode, update3DThread is called after the thread was stopped above.
	 */
	private void controlEvent(InputEvent event) {
		if(enableActionEvents){
			installNode.getMount3D().setTCPwidth(gripperState.getMasterGripperWidth());
			installNode.getMount3D().setThreadRunning(false);
			controlsToGripperState();
			gripperStateToControls();
			gripperStateExchange();			
			installNode.getMount3D().setTCPwidth(gripperState.getMasterGripperWidth());
			installNode.getMount3D().getTCPValuesFromView(true, gripperState);
			calcUpdateTextfields();
			saveTCPToModel();
			if (gripperState.isTcpToCurrentWidth()){
				if (installNode.getRGSettings().isDualGripper()){
					installNode.setMasterSlaveView(gripperState.isSlaveSelected());
				}
				installNode.getMount3D().update3DThread();
			}
		}
	}
	/**
	 * Lighter than controlEvent: the state and the other controls are not re-read. Typed values go
	 * to the view, then the fields are rewritten with the view's recomputed text, replacing what
	 * was typed.
	 */
	private void spatialVectorEvent(InputEvent event) {
		if(enableActionEvents){
			installNode.getMount3D().setTCPwidth(gripperState.getMasterGripperWidth());
			updateMount3D();
			installNode.getMount3D().getTCPValuesFromView(true,gripperState);
			calcUpdateTextfields();
			saveTCPToModel();
		}
	}
	/**
	 * Events stay off until the model is loaded, the controls are written and read back and the
	 * model is saved, so none of this setup runs the handlers. The write and read-back also
	 * normalises the state, for example by clamping the width.
	 */
	public void openView() {
		setViewOpen(true);
		enableActionEvents=false;
		loadTCPFromModel();
		installNode.getMount3D().setTCPwidth(gripperState.getMasterGripperWidth());
		installNode.getMount3D().setGripperState(gripperState);
		installNode.getMount3D().setProgramPosition();
		if (installNode.getRGSettings().isDualGripper()){
			installNode.getMount3D().enableDummyTCP(false);
			masterRadioBtn.setVisible(true);
			slaveRadioBtn.setVisible(true);		
			masterRadioBtnLbl.setVisible(true);
			slaveRadioBtnLbl.setVisible(true);
		}else{
			masterRadioBtn.setVisible(false);
			slaveRadioBtn.setVisible(false);		
			masterRadioBtnLbl.setVisible(false);
			slaveRadioBtnLbl.setVisible(false);
		}
		installNode.getHeaderView().setProgramPosition();
		translateProgramContribution();	
		gripperStateToControls();
		controlsToGripperState();
		gripperStateExchange();
		installNode.getMount3D().setVisible(true);
		installNode.getMount3D().setTCPwidth(gripperState.getMasterGripperWidth());
		calcUpdateTextfields();
		saveTCPToModel();
		enableActionEvents = true;
		try {
			flange.setImage(ImageIO.read(getClass().getResource("/images/flange.png")));
			RG.setImage(ImageIO.read(getClass().getResource("/images/RG.png")));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// As in controlEvent, the 3D thread is stopped, and in measured-width mode update3DThread
		// is called after the master or slave view is chosen for dual grippers.
		installNode.getMount3D().enableTCPGraspingPoints(gripperState.isTcpToCurrentWidth());	
		installNode.getMount3D().setThreadRunning(false);
		if (gripperState.isTcpToCurrentWidth()){
			if (installNode.getRGSettings().isDualGripper()){
				installNode.setMasterSlaveView(gripperState.isSlaveSelected());
			}
			installNode.getMount3D().update3DThread();
		}
	}

	/**
	 * Events are switched off first so that no handler reacts to input once the view is closed.
	 */
	public void closeView() {
		enableActionEvents = false;
		installNode.getMount3D().setVisible(false);
		installNode.getMount3D().setThreadRunning(false);
		installNode.getHeaderView().setInactive();
		setViewOpen(false);
	}

	/**
	 * Always reports the node as defined; the call also refreshes installNode from the holder so
	 * later calls use the current installation contribution.
	 */
	@Override
	public boolean isDefined() {
		installNode = currentORInstallationNodeContributionHolder.getCurrentORInstallationNodeContribution();
		return true;
	}
		
	/**
	 * With width 50, a dual gripper gives "TCP Slave(50)" or "TCP Master(50)", and a single
	 * gripper gives "TCP " plus the model id and "(50)". In measured-width mode the parentheses
	 * are empty, as in "TCP Master()".
	 */
	private void updateName() {
		if (gripperState.isTcpToCurrentWidth()){
			tempGripperWidth="";
		}else{
			tempGripperWidth=String.valueOf(gripperState.getMasterGripperWidth());
		}
		if(installNode.getRGSettings().isDualGripper()){
			if(gripperState.isSlaveSelected()){
				model.set(NAME, ("TCP Slave("+tempGripperWidth+")"));
			}else{
				model.set(NAME, ("TCP Master("+tempGripperWidth+")"));
			}	
		}else{
			model.set(NAME, ("TCP "+gripperModel.getModelId()+"("+tempGripperWidth+")"));	
		}
	}
	
	/**
	 * Falls back to "TCP" when the model has no title yet.
	 */
	private String getName() {
		return model.get(NAME, "TCP");
	}

	@Override
	public String getTitle() {
		return getName();
	}

	/**
	 * These six setters forward to the 3D view; updateMount3D calls them with the parsed field
	 * values.
	 */
	public void setX(float x) {
		installNode.getMount3D().setValX(x);
	}

	public void setY(float y) {
		installNode.getMount3D().setValY(y);
	}

	public void setZ(float z) {
		installNode.getMount3D().setValZ(z);
	}

	public void setRX(float rx) {
		installNode.getMount3D().setValRX(rx);
	}

	public void setRY(float ry) {
		installNode.getMount3D().setValRY(ry);
	}

	public void setRZ(float rz) {
		installNode.getMount3D().setValRZ(rz);
	}

	/**
	 * For a dual gripper, measured-width mode first writes an_slave() or an_master() according to
	 * the slave flag, and a sleep line follows in either mode; its embedded newline adds an empty
	 * line. Then the installation contribution, fetched fresh from the holder, supplies the TCP
	 * lines.
	 */
	public void generateScript(ScriptWriter writer) {
		testCounter++;
		if (installNode.getRGSettings().isDualGripper()){
			if (gripperState.isTcpToCurrentWidth()){
				if (gripperState.isSlaveSelected()){
					writer.appendLine("an_slave()");
				}else{
					writer.appendLine("an_master()");
				}
			}
			writer.appendLine("sleep(0.024)\n");
		}
		
		ArrayList<String> writerList =  currentORInstallationNodeContributionHolder.getCurrentORInstallationNodeContribution().printTCPString(gripperState.isSlaveSelected(),gripperState);
		for(String line : writerList){
			writer.appendLine(line);
		} 
		// The 3D view is refreshed only when the TCP follows the measured width and this node's
		// view is open.
		if (gripperState.isTcpToCurrentWidth() && isViewOpen()){
			installNode.getMount3D().setGripperState(gripperState);
			installNode.getMount3D().setThreadRunning(false);
			installNode.getMount3D().update3DThread();
		}
	}

	/**
	 * These dependencies are injected before initialize, which dereferences the holder and the
	 * gripper state.
	 */
	public void setLanguageHandler(LanguageHandler languageHandler) {
		this.languageHandler = languageHandler;
	}

	public void setCurrentORInstallationNodeContributionHolder(
			CurrentORInstallationNodeContributionHolder currentORInstallationNodeContributionHolder) {
		this.currentORInstallationNodeContributionHolder = currentORInstallationNodeContributionHolder;
	}

	public void setGripperState(IGripperState gripperState) {
		this.gripperState = gripperState;
	}

	public void setGripperModel(GripperModel gripperModel) {
		this.gripperModel = gripperModel;
	}
}
