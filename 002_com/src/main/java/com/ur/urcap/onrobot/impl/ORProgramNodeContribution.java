/*
 * Backs one gripper program node: it keeps target width, force, payload, the payload and
 * depth-compensation flags, and the master/slave choice in the node's DataModel, and clamps each
 * value against the injected GripperModel. The setters at the bottom must run before initialize,
 * which reads and re-clamps the stored values, snapshots the installation node's bracket type and
 * offset, and obtains a redraw object. openView copies model values into the view and starts the
 * width animation and a thread that polls controller readiness; closeView stops them. isDefined
 * compares the snapshots with live installation settings and renames or re-clamps the node when
 * they differ. generateScript and the action button turn the stored values into URScript, either
 * as a per-node function definition plus a call or as a bare call.
 */
package com.ur.urcap.onrobot.impl;

import com.valrovio.model.GripperModel;
import com.valrovio.model.controlbox.ControlBox;
import com.valrovio.model.controlbox.ControlBoxType;
import com.valrovio.model.controlbox.URSoftware;
import com.valrovio.parametersubstitution.ParameterSubstitutor;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.ui.annotation.Div;
import com.ur.urcap.api.ui.annotation.Input;
import com.ur.urcap.api.ui.annotation.Label;
import com.ur.urcap.api.ui.component.DivComponent;
import com.ur.urcap.api.ui.component.InputButton;
import com.ur.urcap.api.ui.component.InputCheckBox;
import com.ur.urcap.api.ui.component.InputEvent;
import com.ur.urcap.api.ui.component.InputRadioButton;
import com.ur.urcap.api.ui.component.InputTextField;
import com.ur.urcap.api.ui.component.LabelComponent;
import com.ur.urcap.onrobot.impl.animation.IWidthAnimation;
import com.ur.urcap.onrobot.impl.language.LanguageHandler;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import obtaVex.ControllerStatus;
import obtaVex.IGripperListen;
import obtaVex.IReDraw;
import obtaVex.Offset;

import org.springframework.beans.factory.ObjectFactory;

import ixvaTec.GripDirection;
import ixvaTec.GripperStatus;

public class ORProgramNodeContribution implements ProgramNodeContribution, InitializableProgramNodeContribution, IORProgramNodeContribution {
    
    /**
     * Keys under which this node's values live in the DataModel; SLAVE and COMPENSATE store under
     * keys that differ from the constant names.
     */
    private static String NAME = "name";
    private static String WIDTH = "width";
    private static String FORCE = "force";
    private static String PAYLOAD = "payload";
    private static String SETPAYLOAD = "setPayload";
    private static String SLAVE = "gripperSelection";
    private static String COMPENSATE = "depthCompensate";
    
    private URSoftware urSoftware;
    private LanguageHandler languageHandler;
    private IORInstallationNodeContribution orInstallationNodeContribution;
    private IWidthAnimation widthAnimation;
    private IReDraw reDraw;
    private IGripperListen gripperListen;
    private URCapAPIHolder urCapAPIHolder;
    private CurrentORInstallationNodeContributionHolder currentORInstallationNodeContributionHolder;
    private ObjectFactory<IReDraw> reDrawFactory;
    

    /**
     * Cached copies of DataModel values; initialize loads them, and the input handlers keep them
     * and the model in step. payloadValue is a boxed Float so gripperScriptFunction can call
     * toString on it.
     */
    private boolean slaveSelected = false;
    private boolean setPayloadValue = true;
    private boolean setCompValue = false;
    private Float payloadValue = 0.0f;
    private DataModel model;
    
    
    /**
     * Static, so one value is shared by every instance of this class rather than kept per node;
     * the static getters below read what any instance last set.
     */
    private static boolean openDown = false;
    private static boolean viewOpen = false; // true means that the view has been opened
    
    /**
     * Snapshots of installation settings that isDefined compares with the live settings to spot
     * changes. copyIsDual is not set in initialize, so it starts as false.
     */
    private BracketType copyBracketType;
    private boolean copyIsDual;
    private String copyOffset;
    /**
     * Created anew by each openView and interrupted by closeView.
     */
    private Thread buttonDisable;
    
    /**
     * Injected through the setters; maxForceString is the default force text, and the three format
     * strings turn a width into the node name.
     */
    private String maxForceString;
    private String rgSlaveWidthFormat;
    private String rgMasterWidthFormat;
    private String rgWidthFormat;
    private GripperModel gripperModel;
    private ParameterSubstitutor parameterSubstitutor;
    private ControlBox controlBox;
    
    /**
     * The annotated components are bound by the URCap API through their id, so each id must match
     * an element of the node's view.
     */
    @Input(id = "width")
    private InputTextField width;
    
    @Label(id = "labelInputWidth")
    private LabelComponent widthInputLbl;
    
    @Label(id = "labelInputForce")
    private LabelComponent forceInputLbl;
    
    @Input(id = "force")
    private InputTextField force;
    
    @Input(id = "setPayload")
    private InputCheckBox setPayload;

    @Input(id = "setComp")
    private InputCheckBox setComp;
    
    @Input(id = "payload")
    private InputTextField payload;
    
    @Label(id = "setPayloadLbl")
    private LabelComponent setPayloadLbl;
    
    @Label(id = "payloadKilogramLbl")
    private LabelComponent payloadKilogramLbl;
    
    @Label(id = "setDepthCompensationLbl")
    private LabelComponent setDepthCompensationLbl;

    
    @Label(id = "setWidthLbl")
    private LabelComponent setWidthLbl;
    
    @Label(id = "gripper")
    private LabelComponent gripperImg;
    
    @Label(id = "offset_info")
    private LabelComponent offset_info;
    
    @Label(id = "space")
    private LabelComponent space;
    
    @Label(id = "topWidthMmLbl")
    private LabelComponent topWidthMmLbl;
    
    @Label(id = "bottomWidthMmLbl")
    private LabelComponent bottomWidthMmLbl;
    
    @Label(id = "topForceNewtonLbl")
    private LabelComponent topForceNewtonLbl;
    
    @Input(id = "actbtn")
    private InputButton actbtn;
    
    @Input(id = "openbtn")
    private InputButton openbtn;
    
    @Input(id = "closebtn")
    private InputButton closebtn;

    @Input(id = "savebtn")
    private InputButton savebtn;
        
    @Div(id = "gripperSelect")
    private DivComponent gripperSelect;
    
    @Div(id = "gripperSelectFill")
    private DivComponent gripperSelectFill;

    @Input(id = "master")
    private InputRadioButton masterButton;
    
    @Input(id = "slave")
    private InputRadioButton slaveButton;
    
    @Label(id = "masterRadioBtnLbl")
    private LabelComponent masterRadioBtnLbl;
    
    @Label(id = "slaveRadioBtnLbl")
    private LabelComponent slaveRadioBtnLbl;
    
    /**
     * Returns an empty string until updateName has stored a name.
     */
    private String getName(){
        return model.get(NAME, "");
    }
    
    @Override
    public void trigIsDefined() {
        // Write a trigger value to the data model
        if (!urSoftware.isDataModelWriteForbidden()) {
            // Both writes go to the same key, so the stored value ends as the integer 1; nothing
            // is written while the software forbids data model writes.
            model.set("trigIsDefined", true);
            model.set("trigIsDefined", 1);
        }
    }
        
    @Override
    public String getTitle() {
        // The title is the name that updateName built from the width, so it changes whenever
        // setWidth runs.
        return getName();
    }

    /**
     * Filled lazily by getAbsHash and then kept, so the single-step function name stays fixed for
     * this instance.
     */
    private Integer absHash;

    @Override
    public void initialize(DataModel model) {
        // Needs the holder, gripper model, max force string and redraw factory to be injected
        // already; the current installation node is asked for its width animation and told that
        // this node was the last one added.
        orInstallationNodeContribution =
            currentORInstallationNodeContributionHolder.getCurrentORInstallationNodeContribution();
        widthAnimation = orInstallationNodeContribution.getWidthAnimation();
        orInstallationNodeContribution.setLastAddedRGNode(this);
        this.model = model;

        // Stored values win; the field initialisers act only as defaults for a node that has none.
        slaveSelected = this.model.get(SLAVE, slaveSelected);
        setPayloadValue = this.model.get(SETPAYLOAD, setPayloadValue);
        // A named node without a stored compensation flag defaults to no compensation
        if (this.model.isSet(NAME) != this.model.isSet(COMPENSATE)) {
            setCompValue = this.model.get(COMPENSATE, false);
        }
        else {
            setCompValue = this.model.get(COMPENSATE, setCompValue);
        }
        // NAME is only written by updateName, which setWidth below calls, so this test must come
        // before setWidth to still see a new node.
        if (false==model.isSet(NAME)) {
            // Store the compensation flag for a newly inserted node
            model.set(COMPENSATE, setCompValue);
        }
        
        // Width is kept as text and may hold a decimal, e.g. "12.6" rounds to 13; setWidth clamps
        // it and writes it back together with the name. Text that is not a number makes
        // parseDouble throw, and nothing here catches it.
        String str_width = this.model.get(WIDTH, "0");
        int comp_width = (int)Math.round(Double.parseDouble(str_width));
        comp_width = setWidth(comp_width);
        this.setWidth(comp_width);
        
        // An unset force falls back to maxForceString; setForce clamps it to the gripper model's
        // minimum and maximum and stores it as an integer string.
        String str_force = this.model.get(FORCE, this.maxForceString);
        int force = (int)Math.round(Double.parseDouble(str_force));
        force = setForce(force);
        this.setForce(force);

        // The payload is clamped to the range from 0 to the model's maximum and written back as a
        // float.
        payloadValue = this.model.get(PAYLOAD, payloadValue.floatValue());
        payloadValue = setPayload(payloadValue);
        // Snapshots compared later in isDefined; the offset is held as its own String object.
        this.copyBracketType = this.orInstallationNodeContribution.getRGSettings().getBracketType();
        this.copyOffset = new String(this.orInstallationNodeContribution.getRGSettings().getOffset().toCharArray());
        // Each node takes its own IReDraw from the factory and binds it to the installation's
        // width animation.
        this.reDraw = this.reDrawFactory.getObject();
        this.reDraw.setWidthAnimation(widthAnimation);
    }
    
    private int readWidthFromModel() {
        // Math.round rounds half up, so "39.5" yields 40 and "-2.5" yields -2; non-numeric text
        // throws NumberFormatException.
        String strWidth = model.get(WIDTH, "0");
        // Round the stored value to an integer
        return (int)Math.round(Double.parseDouble(strWidth));
    }
    
    /**
     * Assumes inputWidth is an int and use that width to update the name attribute
     * @param inputWidth as an integer
     */
    private void updateName(int inputWidth) {
        
        // In dual mode slaveSelected picks the slave or master format; otherwise the
        // single-gripper format is used. Each format receives the width as its only argument.
        if (this.orInstallationNodeContribution.getRGSettings().isDualGripper()) {
            if (slaveSelected) {
                model.set(NAME, String.format(rgSlaveWidthFormat, inputWidth));
            } else {
                model.set(NAME, String.format(rgMasterWidthFormat, inputWidth));
            }
        } else {
            model.set(NAME, String.format(rgWidthFormat, inputWidth));
        }
    }

    /**
     *
     * @param value as an integer
     * @return the adjusted value not as a string
     */
    private int adjustWidthToLimits(int value) {
        // The allowed range runs from -2*offset to fullWidth - 2*offset. With fullWidth 110 and
        // offset 5 it is -10 to 100, so 120 becomes 100 and -15 becomes -10. The casts truncate
        // toward zero, so offset 2.3 gives an upper bound of 105 (from 105.4) and a lower bound of
        // -4 (from -4.6).
        if (value > gripperModel.getFullWidth() - (2.0 * Offset.get())) {
            value = (int)(gripperModel.getFullWidth() - (2.0 * Offset.get()));
        }
        if (value < (0.0 - (2.0 * Offset.get()))) {
            value = (int)(0.0 - (2.0 * Offset.get()));
        }
        return value;
    }


    // Set model value and name, limited to the offset-corrected width range
    private int setWidth(int value) {
        value = adjustWidthToLimits(value);

        // Stored as an integer string so that later reads parse cleanly; the name is rewritten
        // right after so the title follows the width.
        String str_value = Integer.toString(value);
        model.set(WIDTH, str_value);
        updateName(value);
        return value;
    }
    
    private int setForce(int value) {
        // Set model values, but not front end, with a maximum and minimum
        if (value > gripperModel.getMaxForce()) {
            // The maximum is checked before the minimum, so with limits 20 and 120 an input of 150
            // stores "120" and 5 stores "20".
            value = gripperModel.getMaxForce();
        }

        if (value < gripperModel.getMinForce()) {
            value = gripperModel.getMinForce();
        }

        String str_value = Integer.toString(value);
        model.set(FORCE, str_value);
        return value;
    }
    
    private float setPayload(float value) {
        // Set model values, but not front end, with a maximum and minimum
        if (value > gripperModel.getMaxPayload()) {
            value = gripperModel.getMaxPayload();
        }

        if (value < 0.0f) {
            value = 0.0f;
        }
        
        // Unlike width and force, the payload is stored as a float rather than as text.
        model.set(PAYLOAD, value);
        return value;
    }
    
    @Input(id = "actbtn")
    private void actbtnClicked(InputEvent event){
        System.out.println("Performing the action..");
        // On release it sends the single-step function definition plus one call to it, through the
        // hardware handler's primaryProgram. Building the call also rewrites WIDTH with its
        // re-clamped value.
        if ( InputEvent.EventType.ON_RELEASED == event.getEventType()) {
            ArrayList<String> commandDef = singleStepScript();
            commandDef.add(gripperScriptFunction(true));

            this.orInstallationNodeContribution.getHardwareHandler().primaryProgram(commandDef);
        }
    }

    @Input(id = "openbtn")
    private void openbtnClicked(InputEvent event) throws IOException {
        if ( InputEvent.EventType.ON_PRESSED == event.getEventType()) {
            // While pressed, drives the gripper chosen by the slave radio button toward full width
            // at the model's default action force; releasing the button stops the motion.
            this.orInstallationNodeContribution.getHardwareHandler().gripper_action(gripperModel.getFullWidth(), gripperModel.getActionDefaultForce(), slaveButton.isSelected(), true, false);
        }
        if ( InputEvent.EventType.ON_RELEASED == event.getEventType()) {
            this.orInstallationNodeContribution.getHardwareHandler().stop_gripper_action();

        }

    }
    @Input(id = "closebtn")
    private void closebtnClicked(InputEvent event) throws IOException {
        if ( InputEvent.EventType.ON_PRESSED == event.getEventType()) {
            // Same as the open button, but the target width is 0.
            this.orInstallationNodeContribution.getHardwareHandler().gripper_action(0, gripperModel.getActionDefaultForce(), slaveButton.isSelected(), true, false);
        }
        if ( InputEvent.EventType.ON_RELEASED == event.getEventType()) {
            this.orInstallationNodeContribution.getHardwareHandler().stop_gripper_action();

        }
    }

    @Input(id = "savebtn")
    private void savebtnClicked(InputEvent event){
        // Example: raw width 52.3 and offset 1.5 give 49.3, and adding 0.5 gives 49.8, which
        // intValue truncates to 49; the +0.5 turns truncation into rounding for positive widths.
        // With a grip detected the result moves 3 mm, to 46 when closing or 52 when opening.
        if ( InputEvent.EventType.ON_PRESSED == event.getEventType()) {
            // Get the "raw" gripper angle converted to width
            float angle = (float)gripperListen.getGripperAngle();
            Double measuredWidth = new Double(gripperListen.getRawGripperWidth(angle) - (2.0*Offset.get()));
            measuredWidth += 0.5;
            
            boolean gripDetected;
            // Which grip signal counts follows the installation's view selection, not this node's
            // slaveSelected.
            if (currentORInstallationNodeContributionHolder.getCurrentORInstallationNodeContribution().isViewSlaveSelected()) {
                gripDetected = gripperListen.getSlaveGrip();
            }
            else {
                gripDetected = gripperListen.getMasterGrip();
            }
            
            // If a grip is detected while the direction is neither value tested below, the width
            // stays 0 and setWidth then clamps it.
            int intWidth = 0;
            
            if (gripDetected) {
                // Set the value of a function of direction and gripDetected
                if (currentORInstallationNodeContributionHolder.getCurrentORInstallationNodeContribution().getHardwareHandler().getGripDirection() == GripDirection.TOWARDS_CLOSE) {
                    intWidth = measuredWidth.intValue() - 3;
                }
                else if (currentORInstallationNodeContributionHolder.getCurrentORInstallationNodeContribution().getHardwareHandler().getGripDirection() == GripDirection.TOWARDS_OPEN) {
                    intWidth = measuredWidth.intValue() + 3;
                }
            }
            else {
                intWidth = measuredWidth.intValue();
            }
      
            // Update model
            intWidth = setWidth(intWidth);

            // Set the front end to this value
            width.setText(Integer.toString(intWidth));
        }
    }
    
    private void translateProgramContribution() {
        // Each label's text is replaced by the translation for its key, with the label's current
        // text passed as the second argument.
        widthInputLbl.setText(languageHandler.getTranslation("widthLbl", widthInputLbl.getText()));
        topWidthMmLbl.setText(languageHandler.getTranslation("mm", topWidthMmLbl.getText()));

        forceInputLbl.setText(languageHandler.getTranslation("forceLbl", forceInputLbl.getText()));
        topForceNewtonLbl.setText(languageHandler.getTranslation("N", topForceNewtonLbl.getText()));
        
        setPayloadLbl.setText(languageHandler.getTranslation("setPayloadLbl", setPayloadLbl.getText()));
        payloadKilogramLbl.setText(languageHandler.getTranslation("kg", payloadKilogramLbl.getText()));

        setDepthCompensationLbl.setText(languageHandler.getTranslation("setDepthCompensationLbl", setDepthCompensationLbl.getText()));

        setWidthLbl.setText(languageHandler.getTranslation("setWidthLbl", setWidthLbl.getText()));
        actbtn.setText(languageHandler.getTranslation("actionBtn", actbtn.getText()));
        openbtn.setText(languageHandler.getTranslation("openbtn", openbtn.getText()));
        closebtn.setText(languageHandler.getTranslation("closebtn", closebtn.getText()));

        savebtn.setText(languageHandler.getTranslation("saveActualWidth", savebtn.getText()));
        masterRadioBtnLbl.setText(languageHandler.getTranslation("master", masterRadioBtnLbl.getText()));
        slaveRadioBtnLbl.setText(languageHandler.getTranslation("slave", slaveRadioBtnLbl.getText()));

    }

    @Override
    public void openView() {
        // Takes the installation node again, since the holder can return a different one from the
        // one seen in initialize.
        orInstallationNodeContribution =
            currentORInstallationNodeContributionHolder.getCurrentORInstallationNodeContribution();
        this.orInstallationNodeContribution.setLastAddedRGNode(this);
        // readWidthFromModel re-parses the stored width, so the name follows the current bracket
        // and dual settings.
        this.updateName(readWidthFromModel());

        translateProgramContribution();

        //save the state of the View to viewOpen
        setOpen(true);

        //set tabs to change the view depending on which radiobutton was selected
        if (orInstallationNodeContribution.getRGSettings().isDualGripper()) {
            // The master/slave tab view is only switched when the installation is set up as a dual
            // gripper.
            orInstallationNodeContribution.setMasterSlaveView(slaveSelected);
        }

        //open swing animation
        this.widthAnimation.reviveGrip();
        // The animation gets the spacing label, the save button and this node; setOpen(true) runs
        // before it, so getOpen already reports an open view.
        this.reDraw.animate(space, savebtn, this);
        //change gripper image
        this.widthAnimation.change();
        //set Offset of the CAD model
        this.widthAnimation.offset((float)Offset.get());

        //set Offset text message to the current Offset
        DecimalFormat dF = new DecimalFormat( "0.0" );
        // DecimalFormat here uses the default locale, so the separator may be a comma, e.g. "1,5
        // mm"; the script builders use fixed English symbols instead.
        this.offset_info.setText(languageHandler.getTranslation("fingertipOffsetLbl", offset_info.getText()) + " " + dF.format(Offset.get()) + " mm");

        // The width field shows the stored text or "0"; force falls back to maxForceString,
        // matching the default that initialize used.
        if (this.model.isSet(WIDTH)) {
            System.out.println("recorded input from WIDTH in model." + this.model.get(WIDTH, "0"));
            this.width.setText(this.model.get(WIDTH, "0"));
        }
        else {
            this.width.setText("0");
        }
        
        if (this.model.isSet(FORCE)) {
            System.out.println("recorded input from FORCE in model." + this.model.get(FORCE, ""));
            this.force.setText(this.model.get(FORCE, ""));
        }
        else {
            this.force.setText(maxForceString);
        }
        
        setPayload.setSelected(setPayloadValue);

        setComp.setSelected(setCompValue);

        dF = new DecimalFormat("0.0");
        // Shown with one decimal in the default locale; readPayload turns a comma back into a dot
        // when the text is parsed.
        this.payload.setText(dF.format(this.payloadValue));
        
        // Dual mode shows the selector and checks the radio that matches slaveSelected; single
        // mode hides it and checks master without changing slaveSelected.
        if (this.orInstallationNodeContribution.getRGSettings().isDualGripper()) {
            this.gripperSelectFill.setVisible(false);
            this.gripperSelect.setVisible(true);
        
            if (slaveSelected) {
                slaveButton.setSelected();
            }
            else {
                masterButton.setSelected();
            }
            masterButton.setVisible(true);
            slaveButton.setVisible(true);
        }
        else {
            this.gripperSelect.setVisible(false);
            this.gripperSelectFill.setVisible(true);
            masterButton.setSelected();
        }
        
        this.orInstallationNodeContribution.getHeaderView().setProgramPosition();

        // Polls every 150 ms: run is synchronized because wait needs the Runnable's monitor, and
        // since nothing calls notify each wait simply times out. The interrupt sent by closeView
        // makes wait throw, which ends the loop. The buttons are enabled only while the controller
        // reports CONTROLLER_READY.
        buttonDisable = new Thread(new Runnable() {// Disables the buttons while the controller is not ready
            public synchronized void run() {
                boolean running = true;
                while (running) {
                    try {
                        wait(150);
                        // While an action runs, the buttons keep their state, so a held open or
                        // close button is not disabled before its release event.
                        if (true == orInstallationNodeContribution.getHardwareHandler().isAction_flag()) {// Leave the buttons as they are while an action is running
                            continue;
                        }
                        if (ControllerStatus.CONTROLLER_READY != orInstallationNodeContribution.getHardwareHandler().getControllerStatus()) {
                            actbtn.setEnabled(false);
                            openbtn.setEnabled(false);
                            closebtn.setEnabled(false);
                            savebtn.setEnabled(false);
                        } else {
                            actbtn.setEnabled(true);
                            openbtn.setEnabled(true);
                            closebtn.setEnabled(true);
                            savebtn.setEnabled(true);
                        }
                    } catch (InterruptedException e) {
                        running = false;
                    }
                }
            }
        });

        // MIN_PRIORITY is 1, so the poller runs at priority 3.
        buttonDisable.setPriority(Thread.MIN_PRIORITY + 2);
        buttonDisable.start();
        
        // On a CB5 control box the spacing label is filled with five spaces.
        if (controlBox.getControlBoxType().equals(ControlBoxType.CB5)) {
            this.space.setText("     ");
        }
        
    }

    @Override
    public void closeView() {
        // Save the view off.
        setOpen(false);
        // setOpen(false) first stops the redraw animation; then the grip animation stops, the
        // header goes inactive and the poller is interrupted. This needs an earlier openView,
        // which creates buttonDisable.
        this.widthAnimation.killGrip();
        this.orInstallationNodeContribution.getHeaderView().setInactive();
        this.buttonDisable.interrupt();
    }

    @Override
    public boolean isDefined () {
        // The node counts as undefined while the gripper is off or still initialising, and the
        // settings checks below are skipped in those states.
        if (this.orInstallationNodeContribution.getHardwareHandler().getGripperStatus() == GripperStatus.GRIPPER_OFF) {
            return false;
        }
        
        if (this.orInstallationNodeContribution.getHardwareHandler().getGripperStatus() == GripperStatus.GRIPPER_INIT) {
            return false;
        }
        
        // Compare against the current installation node; if it is the same, refresh the cached settings,
        // otherwise switch to the current installation node
        if (this.orInstallationNodeContribution.equals(urCapAPIHolder.getAPI().getInstallationNode(ORInstallationNodeContribution.class))){
            // copyIsDual starts false, so the first call on a dual setup only records true. A
            // switch back to single checks the master radio but leaves slaveSelected as it was.
            if (this.copyIsDual != this.orInstallationNodeContribution.getRGSettings().isDualGripper()) {
                //something in settings changed, update parameters
                copyIsDual = this.orInstallationNodeContribution.getRGSettings().isDualGripper();
                if (!copyIsDual) {
                    this.masterButton.setSelected();
                }
            }

            if (!this.copyBracketType.equals(this.orInstallationNodeContribution.getRGSettings().getBracketType())) {
                //something in settings changed, update parameters
                this.copyBracketType = this.orInstallationNodeContribution.getRGSettings().getBracketType();
                // The snapshot is refreshed even when writes are forbidden, so a rename skipped
                // here is not retried on the next call.
                if (!urSoftware.isDataModelWriteForbidden()) {
                    updateName(readWidthFromModel());
                }
            }
            
            if (!this.copyOffset.equals(this.orInstallationNodeContribution.getRGSettings().getOffset())) {
                //something in settings changed, update parameters
                this.copyOffset = new String(this.orInstallationNodeContribution.getRGSettings().getOffset().toCharArray());
                if (!urSoftware.isDataModelWriteForbidden()) {
                    // setWidth re-clamps the width against the new offset and also renames; the
                    // following updateName writes the same name again from the stored width.
                    this.setWidth(readWidthFromModel());
                    updateName(readWidthFromModel());
                }
            }
        }
        else {
            // A different installation node is adopted and the node renamed; the snapshots are not
            // refreshed in this branch.
            this.orInstallationNodeContribution = urCapAPIHolder.getAPI().getInstallationNode(ORInstallationNodeContribution.class);
            
            if (!urSoftware.isDataModelWriteForbidden()) {
                updateName(readWidthFromModel());
            }
        }
        
        // Once the checks pass, the result is the installation's enable flag.
        return orInstallationNodeContribution.getRGSettings().isEnableRG();
    }
    
    /**
     * Renders a flag as "True" or "False", the spelling URScript uses for booleans, for the
     * generated call.
     */
    class URBoolean {
        
        private boolean value;
        
        URBoolean(boolean input) {
            this.value = input;
        }
        
        @Override
        public String toString() {
            if (this.value) {
                return "True";
            }
            else {
                return "False";
            }
        }
    }
 
    private int getAbsHash() {
        if (null==this.absHash) {
            // identityHashCode does not change for the object's lifetime. Math.abs of
            // Integer.MIN_VALUE overflows and stays negative.
            this.absHash = Math.abs(System.identityHashCode(this));
        }
        return this.absHash;
    }
    
    /**
     * Get the command script definition for running in single step mode
     * @return the script code for the command needed to run in single step mode
     */
    private ArrayList<String> singleStepScript() {
        ArrayList<String> returnValue = new ArrayList<String>();

        // English symbols with a '.' separator keep script numbers free of locale commas;
        // "#.#####" keeps at most five decimals, e.g. 12.5 becomes 0.0125 after the division by
        // 1000.
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        otherSymbols.setDecimalSeparator('.');
        DecimalFormat dF = new DecimalFormat( "#.#####", otherSymbols );

        // Only one of the two variables is written, zeroing the side that the comment names as not
        // receiving actions.
        if (slaveSelected) {
            returnValue.add("zmasm=0"); // zero means that the actions will not be sent to the master grip
        }
        else {
            returnValue.add("zslam=0"); // zero means than the actions will not be sent to the slave grip
        }

        // The centre-of-mass coordinates are divided by 1000 before formatting, while the masses
        // in zsysm are written unscaled.
        returnValue.add("zsysx=" + dF.format(this.orInstallationNodeContribution.getRGSettings().getMassCenter().getTotalCOM().getCenter().x/1000.0f));
        returnValue.add("zsysy=" + dF.format(this.orInstallationNodeContribution.getRGSettings().getMassCenter().getTotalCOM().getCenter().y/1000.0f));
        returnValue.add("zsysz=" + dF.format(this.orInstallationNodeContribution.getRGSettings().getMassCenter().getTotalCOM().getCenter().z/1000.0f));
        returnValue.add("zsysm=" + dF.format(this.orInstallationNodeContribution.getRGSettings().getMassCenter().getTotalCOM().getMass()));
        returnValue.add("zmasx=" + dF.format(this.orInstallationNodeContribution.getRGSettings().getMasterCOM().getTotalCOM().getCenter().x/1000.0f));
        returnValue.add("zmasy=" + dF.format(this.orInstallationNodeContribution.getRGSettings().getMasterCOM().getTotalCOM().getCenter().y/1000.0f));
        returnValue.add("zmasz=" + dF.format(this.orInstallationNodeContribution.getRGSettings().getMasterCOM().getTotalCOM().getCenter().z/1000.0f));
        returnValue.add("zslax=" + dF.format(this.orInstallationNodeContribution.getRGSettings().getSlaveCOM().getTotalCOM().getCenter().x/1000.0f));
        returnValue.add("zslay=" + dF.format(this.orInstallationNodeContribution.getRGSettings().getSlaveCOM().getTotalCOM().getCenter().y/1000.0f));
        returnValue.add("zslaz=" + dF.format(this.orInstallationNodeContribution.getRGSettings().getSlaveCOM().getTotalCOM().getCenter().z/1000.0f));

        // The parameter substitutor fills the ${const...} placeholders; the function name is the
        // model id plus the absolute identity hash, e.g. hash 12345 gives the model id followed by
        // 12345.
        returnValue.add(this.parameterSubstitutor.replace("def ${const.modelId}" + Integer.toString(this.getAbsHash()) + "(target_width=${const.fullWidth}, target_force=${const.maxForce}, payload=0.0, set_payload=False, depth_compensation=False, slave=False):\n"));

        // The installation's command lines become the function body, each indented by one tab and
        // closed by "end".
        ArrayList<String> commandDef = this.orInstallationNodeContribution.commandScriptDef();
        for (String line : commandDef) {
            returnValue.add("\t" + line); // Add a tab to the front of each line to be indented
        }

        returnValue.add("end\n");

        return returnValue;
    }
    
    /**
     * Get the gripper script function for running the program node
     * @param printHash true if the hash of the method should be included or false if it should not be include in the method name on the generated line
     * @return a String object will the Gripper URScript for running this program node
     */
    private String gripperScriptFunction(boolean printHash) {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        otherSymbols.setDecimalSeparator('.');
        DecimalFormat dF = new DecimalFormat( "#.#####", otherSymbols );

        // Force and payload are read again from the model so the call reflects the latest stored
        // values.
        String str_force = model.get(FORCE, this.maxForceString);
        payloadValue = model.get(PAYLOAD, (float)payloadValue);


        // Double-check that the width is as it should be
        int comp_width = readWidthFromModel();
        // The width is re-clamped against the current offset; the call uses the clamped value even
        // when the write back to the model is forbidden.
        comp_width = adjustWidthToLimits(comp_width);
        String str_width = Integer.toString(comp_width);
        
        if (!urSoftware.isDataModelWriteForbidden()) {
            model.set(WIDTH, str_width);
        }

        //Round any values as necessary
        Integer int_width = 0;
        // Parsing an integer string returns the same value; if parsing fails, the width stays 0
        // and the force falls back to the model's maximum.
        try {
            int_width = (int)Math.round(dF.parse(str_width.replace(',', '.')).doubleValue());
        }
        catch(Exception e) { }

        //Round any values as necessary
        Integer int_force = this.gripperModel.getMaxForce();
        try {
            int_force = (int)Math.round(dF.parse(str_force.replace(',', '.')).doubleValue());
        }
        catch(Exception e) { }

        URBoolean setPayloadFlag = new URBoolean(setPayloadValue);
        URBoolean comp = new URBoolean(setCompValue);
        URBoolean slave = new URBoolean(slaveSelected);
        // Example: hash 777, width 40, force 100, payload 0.5 and flags true, false, false give
        // the model id followed by "777(40,100,0.5,True,False,False)". Float.toString always uses
        // a dot.
        String returnValue = this.gripperModel.getModelId();
        if (printHash) {
            returnValue += this.hashCode();
        }
        returnValue += "(" + int_width.toString() + "," + int_force.toString() + "," + this.payloadValue.toString() + "," + setPayloadFlag.toString() + "," + comp.toString() + "," + slave.toString() + ")\n";
        return returnValue;
    }
    
    @Override
    public void generateScript(ScriptWriter writer) {

        // Unless single step is disabled, write the function definition before the call
        if (!this.orInstallationNodeContribution.getRGSettings().isDisSingleStep()) {
            // With single step enabled, every node emits its own definition and then calls it,
            // using the hashCode suffix.
            ArrayList<String> commandDef = singleStepScript();
            for (String line : commandDef) {
                writer.appendLine(line);
            }
            writer.appendLine(gripperScriptFunction(true));
        }
        else {
            // With single step disabled, only the call is written, to the function named by the
            // model id alone.
            writer.appendLine(gripperScriptFunction(false));
        }

    }
    
    @Input(id = "width")
    private void readWidth(InputEvent event){
        int value = 0;

        System.out.println("model width " + this.width.getText());
        if ( InputEvent.EventType.ON_PRESSED == event.getEventType()) {
            System.out.println("pressed");
        }
        if ( InputEvent.EventType.ON_RELEASED == event.getEventType()) {
            System.out.println("released");
        }
        // Only change events update the width; press and release are only logged. A comma is
        // turned into a dot, and parse accepts decimals despite the "#####" pattern, so "45,6"
        // becomes 45.6 and rounds to 46. Unparseable text leaves 0, which setWidth then clamps.
        if ( InputEvent.EventType.ON_CHANGE == event.getEventType()) {
            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
            otherSymbols.setDecimalSeparator('.');
            DecimalFormat dF = new DecimalFormat( "#####", otherSymbols );

            //Round any values as necessary
            try {
               value  = (int)Math.round(dF.parse( width.getText().replace(',', '.')).doubleValue()) ;
            }
            catch(Exception e) { }
            value = setWidth(value);
            width.setText(Integer.toString(value));
        }
    }


    @Input(id = "force")
    private void readForce(InputEvent event){
        int value = 0;
        
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        otherSymbols.setDecimalSeparator('.');
        DecimalFormat dF = new DecimalFormat( "#####", otherSymbols );

        //Round any values as necessary
        try {
            value  = (int)Math.round(dF.parse(force.getText().replace(',', '.')).doubleValue());
        }
        catch(Exception e) { }
        value = setForce(value);
        
        force.setText(Integer.toString(value));
    }

    @Input(id = "setPayload")
    private void setPayloadClick(InputEvent event){
        if ( InputEvent.EventType.ON_CHANGE == event.getEventType()) {
            // The model is written only when the checkbox differs from the cached flag, so
            // repeated change events cause no extra writes.
            if (setPayload.isSelected() != setPayloadValue) {
                setPayloadValue = setPayload.isSelected();
                model.set(SETPAYLOAD, setPayloadValue);
            }
        }
    }

    @Input(id = "setComp")
    private void setCompClick(InputEvent event){
        if ( InputEvent.EventType.ON_CHANGE == event.getEventType()) {
            // Same pattern as the payload flag, stored under the depth-compensation key.
            if (setComp.isSelected() != setCompValue) {
                setCompValue = setComp.isSelected();
                model.set(COMPENSATE, setCompValue);
            }
        }
    }

    @Input(id = "payload")
    private void readPayload(InputEvent event){
        float value = 0.0f;
    	DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
    	otherSymbols.setDecimalSeparator('.');
    	DecimalFormat dF = new DecimalFormat( "#.#", otherSymbols );

        try {
            // "2,37" parses as 2.37; the model keeps 2.37 while the field shows "2.4", because the
            // display format rounds to one decimal in the default locale.
            value  = dF.parse( payload.getText().replace(',', '.')).floatValue();
        }
        catch(Exception e) { }
        
        value = setPayload(value);
        
        dF = new DecimalFormat( "0.0" );
        payload.setText(dF.format(value));
        payloadValue = value;
    }

    
    
    @Input(id = "slave")
    private void readSlave(InputEvent event){
        // Besides storing the flag, this refreshes copyIsDual and switches the tab view; setWidth
        // then rewrites the name so it switches between the master and slave formats.
        if ( InputEvent.EventType.ON_CHANGE == event.getEventType()) {
            slaveSelected = slaveButton.isSelected();
            orInstallationNodeContribution.setMasterSlaveView(slaveSelected);
            copyIsDual = orInstallationNodeContribution.getRGSettings().isDualGripper();
            model.set(SLAVE, slaveSelected);
        
            String str_width = model.get(WIDTH, "0");
            int comp_width = (int)Math.round(Double.parseDouble(str_width));
            comp_width = setWidth(comp_width);
        }
    }    

    @Override
    public void setOpenDown(boolean value) {
        // Static, so a value set through any node is what getOpenDown returns for all of them.
        openDown = value;
    }
    
    public static boolean getOpenDown(){
        return openDown;
    }
    
    @Override
    public void setOpen(boolean value){
        // Closing stops the redraw animation, which needs the reDraw that initialize creates.
        viewOpen = value;

        if (!viewOpen) {
            this.reDraw.stopAnimate();
        }
    }
    
    public static boolean getOpen(){
        return viewOpen;
    }
    
    @Override
    public void setLanguageHandler(LanguageHandler languageHandler) {
        // Must be set before openView, which uses it to translate the labels.
        this.languageHandler = languageHandler;
    }
    
    @Override
    public void setUrCapAPIHolder(URCapAPIHolder urCapAPIHolder) {
        // Used by isDefined to fetch the installation node from the API.
        this.urCapAPIHolder = urCapAPIHolder;
    }
    @Override
    public void setCurrentORInstallationNodeContributionHolder(CurrentORInstallationNodeContributionHolder currentORInstallationNodeContributionHolder) {
        // Must be set before initialize, which reads the current installation node from it.
        this.currentORInstallationNodeContributionHolder = currentORInstallationNodeContributionHolder;
    }
    
    /**
     * @param reDrawFactory the reDrawFactory to set
     */
    public void setReDrawFactory(ObjectFactory<IReDraw> reDrawFactory) {
        // initialize takes one IReDraw from this factory for each node.
        this.reDrawFactory = reDrawFactory;
    }
    
    /**
     * @param gripperListen the gripperListen to set
     */
    public void setGripperListen(IGripperListen gripperListen) {
        // savebtnClicked reads the gripper angle, raw width and grip signals from it.
        this.gripperListen = gripperListen;
    }

    /**
     * @param maxForceString the maxForceString to set
     */
    public void setMaxForceString(String maxForceString) {
        // Default force text used when the model holds no force.
        this.maxForceString = maxForceString;
    }

    /**
     * @param gripperModel the gripperModel to set
     */
    public void setGripperModel(GripperModel gripperModel) {
        // Supplies the width, force and payload limits and the model id that every clamp and every
        // script line depend on.
        this.gripperModel = gripperModel;
    }

    /**
     * @param rgSlaveWidthFormat the rgSlaveWidthFormat to set
     */
    public void setRgSlaveWidthFormat(String rgSlaveWidthFormat) {
        // Format for a slave node name; updateName passes the width as its only argument.
        this.rgSlaveWidthFormat = rgSlaveWidthFormat;
    }

    /**
     * @param rgMasterWidthFormat the rgMasterWidthFormat to set
     */
    public void setRgMasterWidthFormat(String rgMasterWidthFormat) {
        this.rgMasterWidthFormat = rgMasterWidthFormat;
    }

    /**
     * @param rgWidthFormat the rgWidthFormat to set
     */
    public void setRgWidthFormat(String rgWidthFormat) {
        this.rgWidthFormat = rgWidthFormat;
    }

    /**
     * @param parameterSubstitutor the parameterSubstitutor to set
     */
    public void setParameterSubstitutor(ParameterSubstitutor parameterSubstitutor) {
        // Fills the ${const...} placeholders in the single-step function header.
        this.parameterSubstitutor = parameterSubstitutor;
    }

    /**
     * @param controlBox the controlBox to set
     */
    public void setControlBox(ControlBox controlBox) {
        // openView checks its type to adjust the spacing label.
        this.controlBox = controlBox;
    }
    
    /**
     * @param urSoftware the urSoftware to set
     */
    public void setUrSoftware(URSoftware urSoftware) {
        // Consulted before data model writes in trigIsDefined, isDefined and
        // gripperScriptFunction.
        this.urSoftware = urSoftware;
    }
}
