/*
 * Runs the installation screen for the gripper. It loads the stored settings into one shared
 * IRGSettings object and drives a 3D mount view (face), a zoom view (finger), a header view and a
 * hardware-handler thread, writing changes back to the data model as UI events fire. initialize
 * must run before openView and the event handlers, because it creates face, hardwareHandler and
 * header, which they all use. The saveDataModel flag stops writes while openView fills the
 * widgets, and the textInput flag makes the TCP and offset handlers ignore text that the code sets
 * itself. generateScript emits URScript: globals, a grip-watching thread, and a gripper function
 * whose body commandScriptDef builds, with constants filled in by paramsSubst.
 */
package com.ur.urcap.onrobot.impl;

import com.valrovio.button.image.dual.DualImageButton;
import com.valrovio.model.GripperModel;
import com.valrovio.model.ModelId;
import com.valrovio.parametersubstitution.ParameterSubstitutor;
import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.io.DigitalIO;
import com.ur.urcap.api.domain.io.IOFilterFactory;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.ui.annotation.Div;
import com.ur.urcap.api.ui.annotation.Input;
import com.ur.urcap.api.ui.annotation.Label;
import com.ur.urcap.api.ui.annotation.Select;
import com.ur.urcap.api.ui.component.DivComponent;
import com.ur.urcap.api.ui.component.InputCheckBox;
import com.ur.urcap.api.ui.component.InputEvent;
import com.ur.urcap.api.ui.component.InputRadioButton;
import com.ur.urcap.api.ui.component.InputTextField;
import com.ur.urcap.api.ui.component.LabelComponent;
import com.ur.urcap.api.ui.component.SelectDropDownList;
import com.ur.urcap.api.ui.component.SelectEvent;
import com.ur.urcap.onrobot.impl.animation.IHeaderView;
import com.ur.urcap.onrobot.impl.animation.IMount3D;
import com.ur.urcap.onrobot.impl.animation.IWidthAnimation;
import com.ur.urcap.onrobot.impl.animation.Zoom;
import com.ur.urcap.onrobot.impl.datamodel.DataModelProxy;
import com.ur.urcap.onrobot.impl.datamodel.DummyDataModel;
import com.ur.urcap.onrobot.impl.datamodel.IDataModelProxy;
import com.ur.urcap.onrobot.impl.language.LanguageHandler;

import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.media.j3d.BadTransformException;

import obtaVex.ControllerStatus;
import obtaVex.IFillBracketMenu;
import obtaVex.Offset;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.util.Assert;

import ixvaTec.IHardwareHandler;
import ixvaTec.OnRobotSocket;

/**
 * Holds the gripper installation state. Most collaborators arrive through setters, and every one
 * of them must be set before initialize, which uses the factories, rgSettings, languageHandler and
 * widthAnimation directly.
 */
public class ORInstallationNodeContribution implements InstallationNodeContribution, InitializableInstallationNodeContribution, IORInstallationNodeContribution {

    private static final String MESSAGE_KEY = "message";
    /**
     * Static, so every instance shares one mount view. Each doInitialize call replaces it with a
     * fresh object from mount3dFactory, and getMount3D returns whichever one is current.
     */
    private static IMount3D face;

    /**
     * Called once per doInitialize to build a new face, so reloading an installation never reuses
     * an old mount view.
     */
    private ObjectFactory<IMount3D> mount3dFactory;
    /**
     * Put to sleep when the view closes and when the mount pane is pressed. It is run on the first
     * settings-pane press and woken on every later one.
     */
    private Zoom finger;
    
    //Reference to the last added program node contribution
    public IORProgramNodeContribution LastAddedRGNode = null;
    
    /**
     * Returns the program node stored by setLastAddedRGNode; it stays null until something sets
     * it.
     */
    public IORProgramNodeContribution getLastAddedRGNode() {
		return LastAddedRGNode;
	}
	public void setLastAddedRGNode(IORProgramNodeContribution lastAddedRGNode) {
		LastAddedRGNode = lastAddedRGNode;
	}
    
    //Animation
    private IWidthAnimation widthAnimation;

    /**
     * Gives a new handler after a power-off in enableHW and on every doInitialize. The old handler
     * is joined and dropped in both places, never restarted.
     */
    private ObjectFactory<IHardwareHandler> hardwareHandlerFactory;
    /**
     * Used in doInitialize both to create the header when none exists and to replace it again at
     * the end of the method.
     */
    private ObjectFactory<IHeaderView> headerViewFactory;

    /**
     * Fills the bracket dropdown in fillDropDownList. selectMountPane and bracketSelected then
     * compare the chosen item with translated names, so the items must carry those same texts.
     */
    private IFillBracketMenu fillBracketMenu;
    /**
     * Only its full width is read here, as the upper bound in constrainTCPWidth.
     */
    private GripperModel gripperModel;
    /**
     * Replaces ${...} placeholders in generated script lines. paramsSubst rejects any result that
     * still holds a '$'.
     */
    private ParameterSubstitutor parameterSubstitutor;
    /**
     * Copies the script resource files into the command list or straight into the ScriptWriter
     * during script generation.
     */
    private ScriptProcessor scriptProcessor;
    
    //Legacy support for enable key
    private static String enableKeyLoadLegacyValue;
    /**
     * Preferred key for the enable flag. When the model lacks it, loadDataFromModel reads the key
     * named by enableKeyLoadLegacyValue instead.
     */
    private static final String ENABLE = "installationNode.enableRG";
    
    //Data Model Keys
    private static final String TCP_START = "TCP_at_start";
    /**
     * Written only for a single gripper. For a dual gripper, loadDataFromModel forces the
     * TCP-on-action setting to true and ignores this key.
     */
    private static final String TCP_ACTION = "TCP_at_ACTION";
    private static final String BRACKET = "bracket_index";
    private static final String TCP = "TCP_type";
    private static final String X_STR_MASTER = "XvarMaster";
    private static final String Y_STR_MASTER = "YvarMaster";
    private static final String Z_STR_MASTER = "ZvarMaster";
    private static final String RX_STR_MASTER = "RXvarMaster";
    private static final String RY_STR_MASTER = "RYvarMaster";
    private static final String RZ_STR_MASTER = "RZvarMaster";
    private static final String X_STR_SLAVE = "XvarSlave";
    private static final String Y_STR_SLAVE = "YvarSlave";
    private static final String Z_STR_SLAVE = "ZvarSlave";
    private static final String RX_STR_SLAVE = "RXvarSlave";
    private static final String RY_STR_SLAVE = "RYvarSlave";
    private static final String RZ_STR_SLAVE = "RZvarSlave";
    private static final String R_BRACKET = "bracket_rotation";
    private static final String M_ROTATION = "master_rotation";
    private static final String S_ROTATION = "slave_rotation";
    private static final String TCP_WIDTH = "tcp_width";
    private static final String OFFSET = "fingertip_offset";
    /**
     * The compensation keys hold formatted number text, not numbers; getCompValues writes them
     * with six decimals and setCompComponents parses them back.
     */
    private static final String COMP_LAG_THR = "comp_lag_the";
    private static final String COMP_GAIN = "comp_gain";
    private static final String COMP_LAG_WARNING = "comp_lag_warning";
    private static final String COMP_LOOKAHEAD_TIME = "comp_lookahead_time";
    private static final String COMP_SOFT_STOP = "comp_soft_stop";
    private static final String DIS_SINGLE_STEP = "dis_single_step";

    //Images
    private DualImageButton mountingButton = new DualImageButton();
    /**
     * Both buttons get translated text in doInitialize. Their activated and inactivated images
     * mark which of the mount and settings panes is showing.
     */
    private DualImageButton settingsButton = new DualImageButton();

    /**
     * Gives access to the robot API, which the tool-output setters use to reach the tool IOs.
     */
    private URCapAPIHolder urCapAPIHolder;
    /**
     * setTCPtoController asks this holder for the current contribution and builds the TCP lines
     * there, not on this instance.
     */
    private CurrentORInstallationNodeContributionHolder currentORInstallationNodeContributionHolder;

    /**
     * The one settings object that face and each hardware handler also receive. The data-model
     * load and store methods copy values between it and the model.
     */
    private IRGSettings rgSettings;

    /**
     * True only in dual-gripper mode with the master radio button cleared. The tilt handlers use
     * it to decide whether a new rotation belongs to the slave or the master.
     */
    private boolean isSlaveSelected() {
        return rgSettings.isDualGripper() && ! master.isSelected();
    }


    //This value is false when the first gripper is selected in dual gripper mode
    private static boolean viewSlaveSelected = false;

    /**
     * Reads the static selection flag, so every instance sees the same value.
     */
    public boolean isViewSlaveSelected() {
    	return viewSlaveSelected;
    }
    public static void setViewSlaveSelected(boolean viewSlaveSelected) {
        ORInstallationNodeContribution.viewSlaveSelected = viewSlaveSelected;
    }


    /**
     * Changes the active gripper in the view. When the new value differs from the stored one and
     * the controller reports CONTROLLER_READY, it sends gripper_action(0, 0, slaveSelected, false,
     * false) and clears both grip directions; otherwise it only records the value.
     */
    public void setMasterSlaveView(boolean slaveSelected) {

        //If the new selection is different from the stored value and the controller is ready
        if (ORInstallationNodeContribution.viewSlaveSelected != slaveSelected && ControllerStatus.CONTROLLER_READY == hardwareHandler.getControllerStatus()) {
            // zerofy the gripper
            getHardwareHandler().gripper_action(0, 0, slaveSelected, false, false);
            // removes both Gripper margins
            getHardwareHandler().clearGripDirection();
        }

        // Stored even when the controller was not ready, so a later call with the same value sends
        // nothing to the hardware.
        ORInstallationNodeContribution.viewSlaveSelected = slaveSelected;
    }







    //Install-specific hardware handler
    private static IHardwareHandler hardwareHandler = null;
    /**
     * Static like face, so it outlives a single contribution. doInitialize links it to each new
     * hardware handler and replaces it with a fresh instance at the end.
     */
    private static IHeaderView header;



    /**
     * Applies the enable flag in four steps: settings first, then the checkbox, then the data
     * model (only while saveDataModel is true), then the hardware. For example, true starts the
     * current handler, and false stops it and puts a fresh one in its place.
     */
    public void setEnableRG(boolean inputEnable) {
        rgSettings.setEnableRG(inputEnable);
        // The checkbox is only touched when it disagrees, so a call that started from enableClick
        // leaves the box as the user set it.
        if(enablebox.isSelected() != rgSettings.isEnableRG()) 
        	enablebox.setSelected(rgSettings.isEnableRG());
        if (saveDataModel)
            model.set(ENABLE, rgSettings.isEnableRG());
        enableHW(rgSettings.isEnableRG());
    }
    /**
     * true calls start on the handler that currently sits in the static field. false shuts that
     * handler down and replaces it, so a later true starts the new object.
     */
    public void enableHW(boolean inputEnable) {
        if (inputEnable) {
            hardwareHandler.start();
        }
        else {
            try {
                //kill hardwareHandler
                hardwareHandler.kill();
                hardwareHandler.interrupt();
                // Waits at most 15000 ms. The printout shows whether the thread was still alive
                // when the wait ended.
                hardwareHandler.join(15000);
                System.out.println("RG power off thread joined: " + hardwareHandler.isAlive());
            } catch (InterruptedException e) {
                System.out.println("RG power off thread  interrupted before joined:");
            }

            // The old handler is dropped whether or not the join finished. The new one gets the
            // settings and this contribution, and the header is relinked so it reports on the new
            // handler.
            hardwareHandler = hardwareHandlerFactory.getObject();
            hardwareHandler.setRgSettings(rgSettings);
            hardwareHandler.setIORInstallationNodeContribution(this);
            header.setHardwareHandler(hardwareHandler);
            System.out.println("HW thread state: " + hardwareHandler.getState());
        }
    }

    //Block chain during import
    private boolean textInput = true;

    //Allows storing values in the data model
    private boolean saveDataModel = true;

	/**
	 * Created in initialize around the platform DataModel. Every read and write of stored settings
	 * in this class goes through it.
	 */
	private IDataModelProxy model;
    boolean state = false;
    //Block first window setup initialization during interaction
    private boolean firstViewOpen = true;
    //Block first zoom run
    private boolean firstZoomRun = true;

    private static boolean window_init = true;

    //Communication sockets
    OnRobotSocket control = new OnRobotSocket();
    OnRobotSocket dash = new OnRobotSocket();

    private LanguageHandler languageHandler;


    /**
     * Takes the tool-filtered IO collection as an array, casts the element at index 4 to DigitalIO
     * and sets it. The choice depends on the order of that array, and a shorter array or a
     * non-digital element there throws. mountpane sets it true and setpane sets it false.
     */
    private void setToolOut0(boolean input){

        System.out.println("setToolOut0");
        System.out.println(this.toString());
        System.out.println(this.hashCode());

        DigitalIO toolOut0 = (DigitalIO) urCapAPIHolder.getAPI().getIOs().getIOs(IOFilterFactory.toolFilter()).toArray()[4];

        toolOut0.setValue(input);
    }
    /**
     * Same as setToolOut0 but for the element at index 5 of the same array.
     */
    public void setToolOut1(boolean input){

        DigitalIO toolOut1 = (DigitalIO) urCapAPIHolder.getAPI().getIOs().getIOs(IOFilterFactory.toolFilter()).toArray()[5];

        toolOut1.setValue(input);
    }

    /**
     * Returns an empty string when the key is missing, so isDefined is false until the model holds
     * non-empty text under MESSAGE_KEY.
     */
    private String getMessage() {
        return model.get(MESSAGE_KEY, "");
    }

    //For installation model check
    private InstallationNodeDataModelGripperModelDetection installationNodeRGModelDetection = new InstallationNodeDataModelGripperModelDetection();


    //GUI Components

    //Labels - Bracket
    @Label(id = "bracketLbl")
    private LabelComponent bracketLbl;
    @Label(id = "tcpLbl")
    private LabelComponent tcpLbl;
    //labels - fingertip
    @Label(id = "fingertip")
    private LabelComponent fingertipImg;
    @Label(id = "snap")
    private LabelComponent snapImg;
    //labels - flange/RG2 setting
    @Label(id = "flange")
    private LabelComponent flange;
    @Label(id = "RG")
    private LabelComponent RG;
    @Input(id="offset")
    private InputTextField offsetInput;
    //Labels - RG2 activation
    @Label(id = "enableRGLbl")
    private LabelComponent enableRGLbl;
    //Labels - TCP text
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
    //Text Input - TCP
    @Input(id = "X")
    private InputTextField XField;
    @Input(id = "Y")
    private InputTextField YField;
    @Input(id = "Z")
    private InputTextField ZField;
    @Input(id = "RX")
    private InputTextField RXField;
    @Input(id = "RY")
    private InputTextField RYField;
    @Input(id = "RZ")
    private InputTextField RZField;
    //Gripper Width
    @Input(id = "width")
    private InputTextField widthField;
    //TCP panel labels
    @Label(id = "adjustTCPLbl")
    private LabelComponent adjustTCPLbl;
    @Label(id = "mm1")
    private LabelComponent mm1Lbl;
    @Label(id = "mm2")
    private LabelComponent mm2Lbl;
    @Label(id = "mm3")
    private LabelComponent mm3Lbl;
    @Label(id = "mm4")
    private LabelComponent mm4Lbl;
    @Label(id = "mm5")
    private LabelComponent mm5Lbl;
    //Panel selectors
    @Label(id = "mountpane")
    private LabelComponent mountpane;
    @Label(id = "setpane")
    private LabelComponent setpane;

    @Label(id = "setTCPProgramStartLbl")
    private LabelComponent setTCPProgramStartLbl;
    @Label(id = "setTCPRGActionLbl")
    private LabelComponent setTCPRGActionLbl;
    @Label(id = "fingertipOffsetLbl")
    private LabelComponent fingertipOffsetLbl;
    /**
     * The absolute/relative radio pair. openView selects relative when isTcpType is true, and only
     * the relative handler writes the TCP type to the model.
     */
    @Input(id = "absolute")
    private InputRadioButton tFlangeTCP;
    @Input(id = "relative")
    private InputRadioButton tRGTCP;
    //remember box
    @Input(id = "enablebox")
    private InputCheckBox enablebox;
    @Input(id = "tcp_start")
    private InputCheckBox tcpStartBox;
    @Input(id = "tcp_action")
    private InputCheckBox tcpActionBox;

    //Compensation fields
    @Label(id = "compensationSettings")
    private LabelComponent compensationSettingsLbl;
    @Input(id = "compSoftStop")
    private InputCheckBox compSoftStop;
    @Label(id = "comSoftStopLbl")
    private LabelComponent compSoftStopLbl;
    @Input(id = "compLagWarning")
    private InputCheckBox compLagWarning;
    @Label(id = "compLagWarningLbl")
    private LabelComponent compLagWarningLbl;
    @Label(id = "compLagThrLbl")
    private LabelComponent compLagThrLbl;
    @Input(id = "compLagThr")
    private InputTextField compLagThr;
    @Label(id = "mm6")
    private LabelComponent mm6Lbl;
    @Label(id = "compLookaheadTimeLbl")
    private LabelComponent compLookaheadTimeLbl;
    @Input(id = "compLookaheadTime")
    private InputTextField compLookaheadTime;
    @Label(id = "compGainLbl")
    private LabelComponent compGainLbl;
    @Input(id = "compGain")
    private InputTextField compGain;
    @Label(id = "disSingleStepLbl")
    private LabelComponent disSingleStepLbl;
    @Input(id = "disSingleStep")
    private InputCheckBox disSingleStep;
    //Tilt
    @Label(id = "tiltLeft")
    private LabelComponent tiltLeft;
    @Label(id = "tiltRight")
    private LabelComponent tiltRight;
    @Label(id = "rotation")
    private LabelComponent rotation;

    //Panels
    @Div(id = "gripperSelect")
    private DivComponent gripperSelect;
    /**
     * Shown in place of gripperSelect whenever the bracket is not dual, so exactly one of the two
     * panels is visible after openView or bracketSelected.
     */
    @Div(id = "gripperSelectFill")
    private DivComponent gripperSelectFill;
    
    //Buttons
    @Input(id = "master")
    private InputRadioButton master;
    /**
     * This button has no handler of its own. Which gripper is active is always read through
     * master.isSelected(), and the master handler reacts to changes.
     */
    @Input(id = "slave")
    private InputRadioButton slave;
    
    //Panel
    @Div(id = "mounting")
    private DivComponent mountPanel;
    @Div(id = "tilting")
    private DivComponent tiltPanel;
    @Div(id = "settings")
    private DivComponent settPanel;
    //Dropdown bracket list
    @Select(id = "bracket_slct")
    private SelectDropDownList bracket_slct;

    @Label(id = "masterLbl")
    private LabelComponent masterLbl;
    @Label(id = "slaveLbl")
    private LabelComponent slaveLbl;


    //Initialize the value
    @Override
    public void initialize(DataModel dataModel) {

        // The proxy must exist before doInitialize runs, and the fallback path also loads defaults
        // into it.
        model = new DataModelProxy(dataModel);

        try {
            doInitialize(model);
        }catch (BadTransformException e){
            System.out.println("Exception occurred (" + e.getClass().getSimpleName() + ") Can happen when loading a RG6 data model into an RG2 installation node");
            System.out.println("The detected data model was not for a "+ Activator.appRuntimeModelId.name()+ ", using default values");
            // A BadTransformException from the 3D setup leads to default settings and one more
            // doInitialize. If that second attempt throws, the exception leaves initialize
            // unchecked and storeDataModelId is skipped.
            initializeDefaultDataModel();
            doInitialize(model);
        }catch(Exception x){
            System.out.println("An unexpected exception occurred.");
            System.out.println("Perhaps the the detected data model was not for a "+ Activator.appRuntimeModelId.name()+ ", using default values");
            // Any other exception gets the same reset and one retry. x is set to null when the
            // retry succeeds and to the retry's own exception when it fails, so only a failed
            // retry is rethrown, wrapped in RuntimeException.
            initializeDefaultDataModel();
            try {
                doInitialize(model);
                x = null;
            }catch (Exception e){
                x = e;
            }
            if(x!=null){
                throw new RuntimeException(x);
            }
        }
        // Runs only after a successful initialization. It tags the data model with the running
        // model id and the data-model version, so the next load recognises the data.
        storeDataModelId();
    }

    private void doInitialize(IDataModelProxy model) {

        //Initialized object model management system
        installationNodeRGModelDetection.identifyModelId(model);
        //Implement multiple language support
        String settingsTranslated = languageHandler.getTranslation("settings","Settings");
        settingsButton.setText(settingsTranslated);
        String mountingTranslated = languageHandler.getTranslation("mounting","Mounting");
        mountingButton.setText(mountingTranslated);


        //Intialization
        System.out.println("new face");
        // A new face is built on every initialize. It gets the settings before initialize and
        // Start, because it reads them from then on.
        face = mount3dFactory.getObject();
        face.setRGSettings(rgSettings);
        face.initialize();
        face.Start();
        if(window_init){
            window_init = false;
        }
        System.out.println("test print................ " + System.getProperty("user.home"));
        // A handler left over from a previous installation is interrupted and joined for up to
        // 19.5 s before a new one replaces it. Unlike enableHW, kill is not called here.
        if(hardwareHandler!=null) {
            try {
                hardwareHandler.interrupt();
                System.out.println("join HWhandler");
                // wait up to 19.5 s
                hardwareHandler.join(19500);
                System.out.println("RG power off thread joined: " + hardwareHandler.isAlive());
            } catch (InterruptedException e) {
                System.out.println("RG power off thread  interrupted before joined:");
            }
            System.out.println("New installation loaded");
        } else {
            System.out.println("First installation load");
        }
        //create new hardwareHandler
        hardwareHandler = hardwareHandlerFactory.getObject();
        hardwareHandler.setRgSettings(rgSettings);
        hardwareHandler.setIORInstallationNodeContribution(this);

        // Links the header to the new handler before the start thread runs, whether the static
        // header already existed or not.
        if (header == null){
            header = headerViewFactory.getObject();
            header.setHardwareHandler(hardwareHandler);
        } else {
            header.setHardwareHandler(hardwareHandler);
        }


        ModelId dataModelId = installationNodeRGModelDetection.getInstallationNodeModelId();
        // Data stored under a different, known model id is replaced by defaults. UNKNOWN counts as
        // a match, so its values load, and any missing keys keep the current rgSettings values.
        // For example, a stored id that differs from Activator.appRuntimeModelId and is not
        // UNKNOWN takes the default branch.
        if (!dataModelId.equals(Activator.appRuntimeModelId) && !dataModelId.equals(ModelId.UNKNOWN)) {
            System.out.println("The detected data model was not for a "+ Activator.appRuntimeModelId.name()+ ", using default values");
            initializeDefaultDataModel();
        } else {
            loadDataFromModel(model, rgSettings);
        }

        // Passes the offset through Offset.set and stores the returned text, so later reads of
        // getOffset and the width below use that result.
        rgSettings.setOffset(Offset.set(rgSettings.getOffset()));
        face.setTCPwidth(rgSettings.getMasterGripperWidth());

        //Start HW Thread
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                if(rgSettings.isEnableRG()) {
                    hardwareHandler.start();
                }
                widthAnimation.run();
            }
        });

        t.setPriority(Thread.NORM_PRIORITY-1);
        t.start();

        // initForCalc must come before the mass calculation and setCenterOfMass, because
        // setCenterOfMass reads calcCoGForGripper from face for the current bracket and rotations.
        face.initForCalc(rgSettings.getBracketType(),rgSettings.getBracketRotation(),rgSettings.getMasterRotation(),rgSettings.getSlaveRotation());
        rgSettings.getMassCenter().calcTotalCOM(rgSettings.getBracketType(),rgSettings.getBracketRotation(),rgSettings.getMasterRotation(),rgSettings.getSlaveRotation());
        setCenterOfMass();

        // A fresh header replaces the one linked earlier, whatever that branch did. It is linked
        // to the new handler and run here.
        header = headerViewFactory.getObject();
        header.setHardwareHandler(hardwareHandler);
        header.run();

    }

    /**
     * Resets rgSettings and then runs the normal load rules against an empty DummyDataModel, so
     * the dual-gripper overrides at the end of loadDataFromModel also shape the defaults.
     */
    private void initializeDefaultDataModel() {
        DummyDataModel emptyModel = new DummyDataModel();
        rgSettings.resetToRGSettingsDefaults();
        loadDataFromModel(emptyModel, rgSettings);

        // storeCompDataModel and storeModelRGMount write nothing while saveDataModel is false, so
        // the defaults would be saved only in part. The assertion throws IllegalArgumentException
        // in that case.
        Assert.isTrue(saveDataModel, "saveDataModel must be true");

        System.out.println("Saving default rgSettings to data model");
        // Writes compensation, mount, other values and the model id in turn, so the model fully
        // matches the reset settings.
        storeCompDataModel();
        storeModelRGMount();
        storeModelOtherValues();
        storeDataModelId();
    }

    /**
     * Each key is read with the current rgSettings value as its default, so a missing key leaves
     * that setting unchanged. Static, it works on any proxy, including the empty DummyDataModel.
     */
    private static void loadDataFromModel(IDataModelProxy dataModel, IRGSettings rgSettings){
        // Falls back to the key named by the static enableKeyLoadLegacyValue only when ENABLE has
        // never been stored.
        if (dataModel.isSet(ENABLE)) {
            rgSettings.setEnableRG(dataModel.get(ENABLE,rgSettings.isEnableRG()));
        } else {
            rgSettings.setEnableRG(dataModel.get(enableKeyLoadLegacyValue,rgSettings.isEnableRG()));
        }
        rgSettings.setSetTCPStart(dataModel.get(TCP_START,rgSettings.isSetTCPStart()));
        System.out.println("install loader - rgSettings.isEnableRG(): "+ rgSettings.isEnableRG() );
        // The bracket index defaults to the index of the current bracket type, so a model without
        // the key keeps the current bracket.
        rgSettings.setBracketIndex(dataModel.get(BRACKET,rgSettings.getBracketIndex(rgSettings.getBracketType())));
        rgSettings.setTcpType(dataModel.get(TCP,rgSettings.isTcpType()));
        rgSettings.setxMaster(dataModel.get(X_STR_MASTER,rgSettings.getxMaster()));
        rgSettings.setyMaster(dataModel.get(Y_STR_MASTER,rgSettings.getyMaster()));
        rgSettings.setzMaster(dataModel.get(Z_STR_MASTER,rgSettings.getzMaster()));
        rgSettings.setRxMaster(dataModel.get(RX_STR_MASTER,rgSettings.getRxMaster()));
        rgSettings.setRyMaster(dataModel.get(RY_STR_MASTER,rgSettings.getRyMaster()));
        rgSettings.setRzMaster(dataModel.get(RZ_STR_MASTER,rgSettings.getRzMaster()));
        rgSettings.setxSlave(dataModel.get(X_STR_SLAVE,rgSettings.getxSlave()));
        rgSettings.setySlave(dataModel.get(Y_STR_SLAVE,rgSettings.getySlave()));
        rgSettings.setzSlave(dataModel.get(Z_STR_SLAVE,rgSettings.getzSlave()));
        rgSettings.setRxSlave(dataModel.get(RX_STR_SLAVE,rgSettings.getRxSlave()));
        rgSettings.setRySlave(dataModel.get(RY_STR_SLAVE,rgSettings.getRySlave()));
        rgSettings.setRzSlave(dataModel.get(RZ_STR_SLAVE,rgSettings.getRzSlave()));
        rgSettings.setBracketRotation(dataModel.get(R_BRACKET,rgSettings.getBracketRotation()));
        rgSettings.setMasterRotation(dataModel.get(M_ROTATION,rgSettings.getMasterRotation()));
        rgSettings.setSlaveRotation(dataModel.get(S_ROTATION,rgSettings.getSlaveRotation()));
        rgSettings.setMasterGripperWidth(dataModel.get(TCP_WIDTH,rgSettings.getMasterGripperWidth()));
        rgSettings.setOffset(dataModel.get(OFFSET,rgSettings.getOffset()));

        //compensation parameters
        rgSettings.setCompGain(dataModel.get(COMP_GAIN, rgSettings.getCompGain()));
        rgSettings.setCompLagThr(dataModel.get(COMP_LAG_THR, rgSettings.getCompLagThr()));
        rgSettings.setCompLagWarning(dataModel.get(COMP_LAG_WARNING, rgSettings.isCompLagWarning()));
        rgSettings.setCompLookaheadTime(dataModel.get(COMP_LOOKAHEAD_TIME, rgSettings.getCompLookahedTime()));
        rgSettings.setCompSoftStop(dataModel.get(COMP_SOFT_STOP, rgSettings.isCompSoftStop()));
        // isDualGripper is checked after the bracket index has been loaded above. A dual gripper
        // always gets single-step disabled and TCP-on-action set, whatever is stored; a single
        // gripper reads both keys with the fixed defaults true and false.
        if(rgSettings.isDualGripper()) {
            rgSettings.setDisSingleStep(true);
            rgSettings.setSetTCPAction(true);
        } else {
            rgSettings.setDisSingleStep(dataModel.get(DIS_SINGLE_STEP, true));
            rgSettings.setSetTCPAction(dataModel.get(TCP_ACTION,false));
        }
    }

    /**
     * Acts only when the box disagrees with the settings, so a programmatic setSelected that
     * already matches changes nothing.
     */
    @Input(id = "enablebox")
    private void enableClick(InputEvent event){
        if(InputEvent.EventType.ON_CHANGE == event.getEventType() && enablebox.isSelected() != rgSettings.isEnableRG()){
            setEnableRG(enablebox.isSelected());
        }
    }
    @Input(id = "tcp_start")
    private void tcpStartClick(InputEvent event){
        // The setting always follows the box; the model is written only while saveDataModel is
        // true.
        if(InputEvent.EventType.ON_CHANGE == event.getEventType() && tcpStartBox.isSelected() != rgSettings.isSetTCPStart()){
            rgSettings.setSetTCPStart(tcpStartBox.isSelected());
            if (saveDataModel)
                model.set(TCP_START,rgSettings.isSetTCPStart());
        }
    }
    @Input(id = "tcp_action")
    private void tcpActionClick(InputEvent event){
        if(InputEvent.EventType.ON_CHANGE == event.getEventType() && tcpActionBox.isSelected() != rgSettings.isSetTCPAction()){
            rgSettings.setSetTCPAction(tcpActionBox.isSelected());
            // Written only for a single gripper, matching loadDataFromModel, which ignores this
            // key in dual mode.
            if (saveDataModel && ! rgSettings.isDualGripper())
                model.set(TCP_ACTION,rgSettings.isSetTCPAction());
        }
    }
    /**
     * Logs each change, copies it to the settings only when it differs, and stores it only while
     * saveDataModel is true.
     */
    @Input(id = "disSingleStep")
    private void disSingleStep(InputEvent event){
        if(InputEvent.EventType.ON_CHANGE == event.getEventType()){
            System.out.println("disSingleStep.isSelected() "+disSingleStep.isSelected());
            if(disSingleStep.isSelected() != rgSettings.isDisSingleStep()) {
                rgSettings.setDisSingleStep(disSingleStep.isSelected());
                if (saveDataModel) {
                    model.set(DIS_SINGLE_STEP, rgSettings.isDisSingleStep());
                    System.out.println("rgSettings.isDisSingleStep() " + rgSettings.isDisSingleStep());
                }
            }
        }
    }

    /**
     * Each label passes its current text as the fallback, so keys missing from the language
     * handler leave the text as it is. All six unit labels share the "mm" key.
     */
    private void translateInstallationContribution(){
        //translate everything
        bracketLbl.setText(languageHandler.getTranslation("bracketLbl",bracketLbl.getText()));
        tcpLbl.setText(languageHandler.getTranslation("tcpLbl",tcpLbl.getText()));
        enableRGLbl.setText(languageHandler.getTranslation("enableRGLbl",enableRGLbl.getText()));
        xLabel.setText(languageHandler.getTranslation("xLabel",xLabel.getText()));
        yLabel.setText(languageHandler.getTranslation("yLabel",yLabel.getText()));
        zLabel.setText(languageHandler.getTranslation("zLabel",zLabel.getText()));
        rxLabel.setText(languageHandler.getTranslation("rxLabel",rxLabel.getText()));
        ryLabel.setText(languageHandler.getTranslation("ryLabel",ryLabel.getText()));
        rzLabel.setText(languageHandler.getTranslation("rzLabel",rzLabel.getText()));
        mm1Lbl.setText(languageHandler.getTranslation("mm","mm"));
        mm2Lbl.setText(languageHandler.getTranslation("mm","mm"));
        mm3Lbl.setText(languageHandler.getTranslation("mm","mm"));
        mm4Lbl.setText(languageHandler.getTranslation("mm","mm"));
        mm5Lbl.setText(languageHandler.getTranslation("mm","mm"));
        mm6Lbl.setText(languageHandler.getTranslation("mm","mm"));
        adjustTCPLbl.setText(languageHandler.getTranslation("adjustTCPLbl",adjustTCPLbl.getText()));
        masterLbl.setText(languageHandler.getTranslation("master",masterLbl.getText()));
        slaveLbl.setText(languageHandler.getTranslation("slave",slaveLbl.getText()));
        setTCPRGActionLbl.setText(languageHandler.getTranslation("setTCPRGActionLbl",setTCPRGActionLbl.getText()));
        setTCPProgramStartLbl.setText(languageHandler.getTranslation("setTCPProgramStartLbl",setTCPProgramStartLbl.getText()));
        fingertipOffsetLbl.setText(languageHandler.getTranslation("fingertipOffsetLbl",fingertipOffsetLbl.getText()));
        disSingleStepLbl.setText(languageHandler.getTranslation("disSingleStepLbl",disSingleStepLbl.getText()));

        //Compensation fields
        compensationSettingsLbl.setText(languageHandler.getTranslation("compensationSettingsLbl",compensationSettingsLbl.getText()));
        compSoftStopLbl.setText(languageHandler.getTranslation("compSoftStopLbl",compSoftStopLbl.getText()));
        compLagWarningLbl.setText(languageHandler.getTranslation("compLagWarningLbl",compLagWarningLbl.getText()));
        compLagThrLbl.setText(languageHandler.getTranslation("compLagThrLbl",compLagThrLbl.getText()));
        compLookaheadTimeLbl.setText(languageHandler.getTranslation("compLookaheadTimeLbl",compLookaheadTimeLbl.getText()));
        compGainLbl.setText(languageHandler.getTranslation("compGainLbl",compGainLbl.getText()));

    }

    //Function to store the updated values in the data model
    private void storeCompDataModel(){
        // Skipped while openView is filling widgets. Unlike storeModelOtherValues and
        // storeDataModelId, this writer is gated by saveDataModel.
        if (saveDataModel) {
            model.set(COMP_GAIN, rgSettings.getCompGain());
            model.set(COMP_LAG_THR, rgSettings.getCompLagThr());
            model.set(COMP_LAG_WARNING, rgSettings.isCompLagWarning());
            model.set(COMP_LOOKAHEAD_TIME, rgSettings.getCompLookahedTime());
            model.set(COMP_SOFT_STOP, rgSettings.isCompSoftStop());
        }
    }
    /**
     * Writes both keys unconditionally; initialize and initializeDefaultDataModel use them to mark
     * the data model as belonging to this model id.
     */
    private void storeDataModelId() {
    	model.set(InstallationNodeDataModelGripperModelDetection.UR_DATA_MODEL_KEY_INST_NODE_RG_MODEL_ID, Activator.appRuntimeModelId.name());
    	model.set(InstallationNodeDataModelGripperModelDetection.UR_DATA_MODEL_KEY_INST_NODE_DATA_MODEL_VERSION, InstallationNodeDataModelGripperModelDetection.UR_DATA_MODEL_INST_NODE_DATA_MODEL_VERSION);
	}

    /**
     * Writes without checking saveDataModel; only initializeDefaultDataModel calls it.
     */
    private void storeModelOtherValues() {
        model.set(ENABLE,rgSettings.isEnableRG());
        model.set(TCP_START,rgSettings.isSetTCPStart());
        model.set(TCP_ACTION,rgSettings.isSetTCPAction());
        model.set(DIS_SINGLE_STEP,rgSettings.isDisSingleStep());
        model.set(BRACKET,rgSettings.getBracketIndex(rgSettings.getBracketType()));
        model.set(OFFSET,rgSettings.getOffset());
        model.set(TCP, rgSettings.isTcpType());
    }

    /**
     * Turns the stored strings into display text using the default locale. For example, lag
     * threshold "0.002000" times 1000 becomes "2.0", gain "500.000000" with pattern "0" becomes
     * "500", and lookahead "0.100000" with "0.000" becomes "0.100". The threshold field is
     * editable only while the lag warning is on.
     */
    private void setCompComponents(){
        DecimalFormat df = new DecimalFormat("0.0");

        compSoftStop.setSelected(rgSettings.isCompSoftStop());
        compLagWarning.setSelected(rgSettings.isCompLagWarning());
        compLagThr.setEnabled(rgSettings.isCompLagWarning());

        // Stored text that parseDouble cannot read throws NumberFormatException out of this
        // method; only compEvent catches it.
        double lagThr = Double.parseDouble(rgSettings.getCompLagThr());
        compLagThr.setText(df.format(lagThr * 1000));

        // The same formatter is reused by swapping its pattern before each field.
        df.applyPattern("0");
        double gain = Double.parseDouble(rgSettings.getCompGain());
        compGain.setText(df.format(gain));

        df.applyPattern("0.000");
        double lookaheadTime = Double.parseDouble(rgSettings.getCompLookahedTime());
        compLookaheadTime.setText(df.format(lookaheadTime));
    }

    /**
     * Reads the five compensation widgets back into settings as six-decimal, dot-separated text
     * rounded HALF_UP. The checkboxes are copied first, so if a text field fails to parse, the
     * checkbox changes survive while that field and every field after it keep their old values.
     */
    private void getCompValues(){
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        otherSymbols.setDecimalSeparator('.');

        DecimalFormat df = new DecimalFormat("0.000000",otherSymbols);
        df.setRoundingMode(RoundingMode.HALF_UP);

        rgSettings.setCompSoftStop( compSoftStop.isSelected() );
        rgSettings.setCompLagWarning( compLagWarning.isSelected() );

        // Display text comes from setCompComponents, which formats with the default locale and may
        // use a comma, so commas are turned into dots. Empty or non-numeric text makes parseDouble
        // throw NumberFormatException, which compEvent catches.
        double temp = Double.parseDouble( compLagThr.getText().replace(',', '.') );
        // The display value is in thousandths of the stored value, with a floor of 0.5. For
        // example, "0.2" is raised to 0.5 and stored as "0.000500", and "3" is stored as
        // "0.003000".
        if( temp < 0.5) temp = 0.5;
        rgSettings.setCompLagThr( df.format( temp/1000 ) );

        temp = Double.parseDouble(compGain.getText().replace(',', '.'));
        // Gain is clamped to 50–5000; for example, "8000" is stored as "5000.000000" and "20" as
        // "50.000000".
        if(temp < 50) temp = 50;
        if(temp > 5000) temp = 5000;
        rgSettings.setCompGain( df.format( temp ) );

        temp = Double.parseDouble( compLookaheadTime.getText().replace(',', '.') );
        // Lookahead time is clamped to 0.01–0.3; for example, "0.5" is stored as "0.300000".
        if(temp < 0.01) temp = 0.01;
        if(temp > 0.3) temp = 0.3;
        rgSettings.setCompLookaheadTime( df.format( temp) );
    }

    @Override
    public void openView() {

        // Places the shared face and header in install mode with the current settings before any
        // widget is filled.
        face.setInstallPosition();
        face.setGripperState(rgSettings);
        face.enableTCPGraspingPoints(false);

        translateInstallationContribution();
        face.setTCPwidth(rgSettings.getMasterGripperWidth());
        header.setInstallPosition();

        //Prevent empty data model at startup
        loadDataFromModel(model, rgSettings);

        // While widgets are filled below, the handlers that check saveDataModel skip their writes.
        // It turns true again after loadView's 100 ms delay on the first opening, or in the else
        // branch on later ones.
        saveDataModel = false;
        setCompComponents();

        enablebox.setSelected(rgSettings.isEnableRG());
        tcpStartBox.setSelected(rgSettings.isSetTCPStart());
        tcpActionBox.setSelected(rgSettings.isSetTCPAction());
        //TCP type specifier
        if (rgSettings.isTcpType()) {
            tRGTCP.setSelected();
        } else {
            tFlangeTCP.setSelected();
        }

        // In dual mode the master is selected, the gripper selector is shown, and the two
        // checkboxes are disabled, because loadDataFromModel forces them true for dual brackets.
        if( rgSettings.isDualGripper() ) {
            face.enableDummyTCP(true);
            master.setSelected();
        	gripperSelectFill.setVisible(false);
        	gripperSelect.setVisible(true);
            disSingleStep.setEnabled(false);
            tcpActionBox.setEnabled(false);
        }  else {
            gripperSelectFill.setVisible(true);
            gripperSelect.setVisible(false);
            disSingleStep.setEnabled(true);
            tcpActionBox.setEnabled(true);
        }
        disSingleStep.setSelected(rgSettings.isDisSingleStep());

        // Recomputes the TCP in face and writes it into the six fields with textInput false, so
        // their handlers do not parse it back.
        calcUpdateTextfields();
        //Gripper reach
        widthField.setText(Integer.toString(rgSettings.getMasterGripperWidth()));
        //Gripper Specific offset for fingertips
        rgSettings.setOffset(Offset.set(rgSettings.getOffset()));
        // Shows the offset text just normalised by Offset.set and stored in rgSettings.
        offsetInput.setText(rgSettings.getOffset());
        // The first opening fills the dropdown and loads the images on the calling thread. Later
        // openings enable saving at once and load the images on a background thread at one step
        // below normal priority.
        if (firstViewOpen)
        {
            firstViewOpen = false;
            // Must come before selectMountPane, which compares the dropdown's selected item with
            // translated names; that item exists only after fillDropDownList.
            loadView();

            try{

                selectMountPane();

                tiltLeft.setImage(ImageIO.read(this.getClass().getResource("/images/tiltLeft.png")));
                tiltRight.setImage(ImageIO.read(this.getClass().getResource("/images/tiltRight.png")));

                //Panel selector buttons
                mountpane.setImage(mountingButton.getActivatedImage());
                setpane.setImage(settingsButton.getInactivatedImage());

                //flange image
                flange.setImage(ImageIO.read(this.getClass().getResource("/images/flange.png")));
                RG.setImage(ImageIO.read(this.getClass().getResource("/images/RG.png")));



            } catch (IOException e) {
                e.printStackTrace();

            }
        }
        else
        {
            // The dropdown was filled on the first opening, so saving can resume immediately.
            saveDataModel = true;

            Thread imageLoader = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {

                        // Inside the Runnable, this refers to the anonymous class. It shares the
                        // outer class's loader, so the absolute "/images/..." paths resolve the
                        // same way.
                        selectMountPane();

                        //Tilt icon
                        tiltLeft.setImage(ImageIO.read(this.getClass().getResource("/images/tiltLeft.png")));
                        tiltRight.setImage(ImageIO.read(this.getClass().getResource("/images/tiltRight.png")));

                        mountpane.setImage(mountingButton.getActivatedImage());

                        setpane.setImage(settingsButton.getInactivatedImage());

                        //flange image
                        flange.setImage(ImageIO.read(this.getClass().getResource("/images/flange.png")));
                        RG.setImage(ImageIO.read(this.getClass().getResource("/images/RG.png")));


                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            imageLoader.setPriority(Thread.NORM_PRIORITY-1);
            imageLoader.start();
        }
        face.enableTCPGraspingPoints(false);
        // openView selected the master button above, so setMasterSlave exchanges face only when
        // rgSettings still says the slave is selected.
        if( rgSettings.isDualGripper() ) {
            setMasterSlave();
        }
    }

    @Override
    public void closeView() {


        // Parses the six TCP fields into face with a dot-separated English format, after turning
        // commas into dots.
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        otherSymbols.setDecimalSeparator('.');
        DecimalFormat dF = new DecimalFormat("#.#####", otherSymbols);
        try {
            // DecimalFormat.parse reads a leading number and stops there, so "12.5mm" gives 12.5,
            // while "abc" throws. The catch then drops this and every later field, but values
            // already set stay set.
            setX(dF.parse(XField.getText().replace(',', '.')).floatValue());
            setY(dF.parse(YField.getText().replace(',', '.')).floatValue());
            setZ(dF.parse(ZField.getText().replace(',', '.')).floatValue());
            setRX(dF.parse(RXField.getText().replace(',', '.')).floatValue());
            setRY(dF.parse(RYField.getText().replace(',', '.')).floatValue());
            setRZ(dF.parse(RZField.getText().replace(',', '.')).floatValue());
        } catch (Exception ignored) {
        }

        finger.sleep();

        //Safety kill of this picture
        Thread killThread = new Thread(new Runnable() {

            @Override
            public void run() {
                face.kill();


            }
        });
        // face.kill runs on its own thread, so closeView returns without waiting for the mount
        // view to stop.
        killThread.start();

        header.setInactive();
    }


    /**
     * Fills the dropdown, then after 100 ms turns saving back on from a separate thread. Events
     * fired while the list is filled therefore find saveDataModel false, and bracketSelected only
     * records the index. An interrupt ends the sleep early and still enables saving.
     */
    private void loadView(){
        fillDropDownList();
        Thread t = new Thread(
                new Runnable() {
                    @Override
                    public void run() { 
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ignored) {
                        }
                        System.out.println("Data model is free to store^ ^!");
                        saveDataModel = true;
                    }
                });
        t.setPriority(Thread.NORM_PRIORITY);
        t.start();
    }

    @Override
    public boolean isDefined() {
        // Defined only when the model holds non-empty text under MESSAGE_KEY.
        return !getMessage().isEmpty();
    }


    /**
     * Builds the URScript lines that set one gripper's TCP from gripperState. It swaps face's
     * gripper state and TCP width for the calculation and restores them afterwards. Without width
     * following it emits one fixed set_tcp. With width following it emits ref_tcp plus lines that
     * derive the finger depth from analog input 2 at run time.
     */
    public ArrayList<String> printTCPString(boolean slave, IGripperState gripperState){

        ArrayList<String> returnValue = new ArrayList<>();
        //Save current state
        IGripperState viewGripperState = getMount3D().getGripperState();

        //set gripperState for calculation
        getMount3D().setGripperState(gripperState);
        // With width following, the TCP width is set to minus twice the offset. The cast binds to
        // Offset.get() before doubling, so an offset of 4.5 gives -8.
        if (gripperState.isTcpToCurrentWidth()){
            face.setTCPwidth(0 - (int) Offset.get() * 2);
        } else {
            face.setTCPwidth(gripperState.getMasterGripperWidth());
        }
        //synchronize guielements without update input
        face.getTCPValuesFromView(false,gripperState);


        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        otherSymbols.setDecimalSeparator('.');
        // Positions are in mm and are divided by 1000 for the script; rotations are printed
        // unchanged. CEILING rounds toward positive infinity at five decimals, so x = 12.3456 mm
        // gives "0.01235" and -12.3456 mm gives "-0.01234".
        DecimalFormat dF = new DecimalFormat("0.#####", otherSymbols);
        dF.setRoundingMode(RoundingMode.CEILING);

        if( false == gripperState.isTcpToCurrentWidth() ) {
            if (slave) {
                returnValue.add("set_tcp(p[" + dF.format(gripperState.getxSlave() / 1000.0) + "," + dF.format(gripperState.getySlave() / 1000.0) + "," + dF.format(gripperState.getzSlave() / 1000.0) + "," + dF.format(gripperState.getRxSlave()) + "," + dF.format(gripperState.getRySlave()) + "," + dF.format(gripperState.getRzSlave()) + "])");
            } else {
                returnValue.add("set_tcp(p[" + dF.format(gripperState.getxMaster() / 1000.0) + "," + dF.format(gripperState.getyMaster() / 1000.0) + "," + dF.format(gripperState.getzMaster() / 1000.0) + "," + dF.format(gripperState.getRxMaster()) + "," + dF.format(gripperState.getRyMaster()) + "," + dF.format(gripperState.getRzMaster()) + "])");
            }
        } else {
            if(slave) {
                returnValue.add("ref_tcp=p[" + dF.format(gripperState.getxSlave()/1000.0) + "," + dF.format(gripperState.getySlave()/1000.0) + "," + dF.format(gripperState.getzSlave()/1000.0) + "," + dF.format(gripperState.getRxSlave()) + "," + dF.format(gripperState.getRySlave()) + "," + dF.format(gripperState.getRzSlave()) + "]");
            } else {
                returnValue.add("ref_tcp=p[" + dF.format(gripperState.getxMaster()/1000.0) + "," + dF.format(gripperState.getyMaster()/1000.0) + "," + dF.format(gripperState.getzMaster()/1000.0) + "," + dF.format(gripperState.getRxMaster()) + "," + dF.format(gripperState.getRyMaster()) + "," + dF.format(gripperState.getRzMaster()) + "]");
            }

            // Initialize the constants
            returnValue.add(paramsSubst("finger_length = ${const.fingerLength}/1000\n"));
            returnValue.add(paramsSubst("finger_heigth_disp = ${const.fingerInnerOffset}/1000\n"));
            returnValue.add(paramsSubst("center_displacement = ${const.trussHalfWidth}/1000\n"));
            returnValue.add("set_analog_inputrange(2, 1)\n");

            // Convert the read angle to the TCP coordinate system
            returnValue.add(paramsSubst("zscale = (get_analog_in(2)-0.026)/${controlbox.voltageScale}\n"));
            returnValue.add(paramsSubst("zangle = zscale*1.57079633+${const.angleOffsetRad}\n"));
            //Calculate the new Tool-Center-Point and apply it
            returnValue.add("zdepth = cos(zangle)*finger_length\n");
            // The shift along z is zdepth minus cos(angleOffsetRad)*finger_length, so it is zero
            // when zangle equals angleOffsetRad, which happens when zscale is 0, that is, when
            // analog input 2 reads 0.026.
            returnValue.add(paramsSubst("set_tcp(pose_trans(ref_tcp, p[0,0,zdepth-cos(${const.angleOffsetRad})*finger_length,0,0,0]))"));
        }
        // Called again with true after the lines are built, still under the temporary gripper
        // state.
        face.getTCPValuesFromView(true,gripperState);

        //Restore state
        if (gripperState.isTcpToCurrentWidth()){
            // Only the width-following branch restores the width to the state's gripper width; the
            // fixed branch already used that width.
            face.setTCPwidth(gripperState.getMasterGripperWidth());
        }

        // The view's original gripper state returns even when gripperState was the view's own
        // settings.
        getMount3D().setGripperState(viewGripperState);

        return returnValue;
    }

    private String printServoLine() {
        // Inserts the stored lookahead and gain strings verbatim, after the fixed 0.008 time
        // argument, so their six-decimal text appears exactly as getCompValues wrote it.
        return "servoj(get_inverse_kin(target_pose),0,0,0.008," + getRGSettings().getCompLookahedTime() + "," + getRGSettings().getCompGain() + ")\n";
    }

    private String paramsSubst(String in) {
        // Any '$' left after substitution raises IllegalArgumentException with the original line,
        // so a missing constant fails generation instead of emitting a placeholder.
        String s = parameterSubstitutor.replace(in);
        if(s.contains("$"))
            throw new IllegalArgumentException("Error in substitution: "+in);
        return s;
    }

    /**
     * Builds the body of the gripper function as separate lines, which generateScript prefixes
     * with a tab. The order is: TCP on action, grip-flag reset, command scripts, width and force
     * clamping, the encoded command, the compensation or plain wait, payload, grip detection, and
     * measured width.
     */
    public ArrayList<String> commandScriptDef() {
        ArrayList<String> returnValue = new ArrayList<String>();

        /*
         * Print code for the TCP Settings
         */
        if (getRGSettings().isSetTCPAction()) {
            // A single gripper gets the master TCP lines directly. A dual gripper gets slave and
            // master versions, each guarded by the slave argument at run time.
            if( ! getRGSettings().isDualGripper() ) {
                ArrayList<String> writerList = printTCPString(false, getRGSettings());
                for (String line : writerList) {
                    returnValue.add(line);
                }
            }       else {
                returnValue.add("if slave:\n");
                ArrayList<String> writerList = printTCPString(true, getRGSettings());
                for (String line : writerList) {
                    returnValue.add(line);
                }
                returnValue.add("end\n");

                returnValue.add("if slave==False:\n");
                writerList = printTCPString(false, getRGSettings());
                for (String line : writerList) {
                    returnValue.add(line);
                }
                returnValue.add("end\n");
            }
        }

        /*
         * Commands for controlling the RG2
         */
        // reset grip detection
        returnValue.add("grip_detected=False\n");
        // Clears only the flag of the gripper this call addresses; the other gripper's flag keeps
        // its value.
        returnValue.add("if slave:\n");
        returnValue.add("\tslave_grip_detected=False\n");
        returnValue.add("else:\n");
        returnValue.add("\tmaster_grip_detected=False\n");
        returnValue.add("end\n");

        scriptProcessor.readScriptToList("/scripts/up_front_wait.script", true, returnValue);
        scriptProcessor.readScriptToList("/scripts/cmd_writer.script", false, returnValue);
        // Dual brackets with depth compensation first send bit(0) for the master or bit(16384) for
        // the slave and wait 0.024 s before the main command.
        if (getRGSettings().isDualGripper()) {
            returnValue.add("if depth_compensation:\n");
            returnValue.add("if slave==False:\n");
            returnValue.add("bit(0)\n");
            returnValue.add("end\n");

            returnValue.add("if slave:\n");
            returnValue.add("bit(16384)\n");
            returnValue.add("end\n");

            returnValue.add("sleep(0.024)\n");
            returnValue.add("end\n");
        }
        // The fingertip offset is added twice to the requested width before clamping, using the
        // text of 2 * Offset.get() as Java prints it.
        returnValue.add("target_width=target_width+" + 2 * Offset.get());

        // Force is clamped to [minForce, maxForce] and width to [0, fullWidth], so values out of
        // range are limited, not rejected.
        returnValue.add(paramsSubst("if target_force>${const.maxForce}:\n"));
        returnValue.add(paramsSubst("target_force=${const.maxForce}\n"));
        returnValue.add("end\n");
        returnValue.add(paramsSubst("if target_force<${const.minForce}:\n"));
        returnValue.add(paramsSubst("target_force=${const.minForce}\n"));
        returnValue.add("end\n");

        returnValue.add(paramsSubst("if target_width>${const.fullWidth}:\n"));
        returnValue.add(paramsSubst("target_width=${const.fullWidth}\n"));
        returnValue.add("end\n");
        returnValue.add("if target_width<0:\n");
        returnValue.add("target_width=0\n");
        returnValue.add("end\n");

        // Packs the command into one integer: floor(width)*4, plus the encoded force term, plus
        // 32768, plus 16384 for the slave. For example, a width of 50.7 gives 200, and with a zero
        // force term the total is 32968, or 49352 for the slave.
        returnValue.add("rg_data=floor(target_width)*4\n");
        returnValue.add(paramsSubst("rg_data=rg_data+floor(target_force/${const.encodeForceDivide})*4*${const.encodeForceFactor}\n"));
        returnValue.add("rg_data=rg_data+32768\n");
        returnValue.add("if slave:\n");
        returnValue.add("rg_data=rg_data+16384\n");
        returnValue.add("end\n");
        returnValue.add("bit(rg_data)");

        // With depth compensation, servoj tracks target_pose. A popup warns without blocking when
        // the distance to the actual pose exceeds the stored lag threshold.
        returnValue.add("if depth_compensation:\n");
        scriptProcessor.readScriptToList("/scripts/comp_wait_writer.script", true, returnValue);

        returnValue.add(printServoLine());
        if (getRGSettings().isCompLagWarning()){
            returnValue.add("if point_dist(target_pose, get_forward_kin()) > " + getRGSettings().getCompLagThr() + ":\n");
            returnValue.add("popup(\"Lower grasping force or max width\",title=\"RG-lag threshold exceeded\", warning=False, error=False, blocking=False)\n");
            returnValue.add("end\n");
        }

        returnValue.add("end\n");
        // Soft stop keeps servoing until the TCP speed norm is at most 0.001 before stopj(2) halts
        // the joints.
        if (getRGSettings().isCompSoftStop()) {
            returnValue.add("nspeed = norm(get_actual_tcp_speed())\n");
            returnValue.add("while nspeed > 0.001:\n");
            returnValue.add(printServoLine());
            returnValue.add("nspeed = norm(get_actual_tcp_speed())\n");
            returnValue.add("end\n");
        }

        returnValue.add("stopj(2)\n");
        returnValue.add("end\n");


        //Wait for command receipt
        returnValue.add("if depth_compensation==False:\n");
        scriptProcessor.readScriptToList("/scripts/wait_writer.script", true, returnValue);
        returnValue.add("end\n");
        //wait for gearbox
        returnValue.add("sleep(0.024)\n");

        /*
         * Set Payload
         */
        returnValue.add("if set_payload:\n");
        // The master's mass counts only while digital input 8 is true, and the slave's only while
        // analog input 3 is at least 2. The other gripper's mass keeps its current global value.
        // The center of gravity is the mass-weighted mean; for example, zsysm 1, zmasm 0.5 and
        // zslam 0 give zload 1.5 and x = (zsysx + 0.5*zmasx)/1.5.
        returnValue.add("if slave:\n");
        returnValue.add("if get_analog_in(3) < 2:");
        returnValue.add("zslam=0\n");
        returnValue.add("else:\n");
        returnValue.add("zslam=payload\n");
        returnValue.add("end\n");
        returnValue.add("else:\n");
        returnValue.add("if get_digital_in(8) == False:\n");
        returnValue.add("zmasm=0\n");
        returnValue.add("else:\n");
        returnValue.add("zmasm=payload\n");
        returnValue.add("end\n");
        returnValue.add("end\n");
        returnValue.add("zload=zmasm+zslam+zsysm\n");
        returnValue.add("set_payload(zload,[(zsysx*zsysm+zmasx*zmasm+zslax*zslam)/zload,(zsysy*zsysm+zmasy*zmasm+zslay*zslam)/zload,(zsysz*zsysm+zmasz*zmasm+zslaz*zslam)/zload])");
        returnValue.add("end\n");

        // setting up the grip detection
        returnValue.add("master_grip_detected=False\n");
        returnValue.add("master_lost_grip=False\n");
        returnValue.add("slave_grip_detected=False\n");
        returnValue.add("slave_lost_grip=False\n");

        returnValue.add("if True == get_digital_in(8):\n");
        returnValue.add("\tmaster_grip_detected=True\n");
        returnValue.add("end\n");
        returnValue.add("if get_analog_in(3)>2:\n");
        returnValue.add("\tslave_grip_detected=True\n");
        returnValue.add("end\n");

        // setting up the grip detection
        returnValue.add("grip_detected=False\n");
        returnValue.add("lost_grip=False\n");

        // grip_detected, which the function returns, follows digital input 8 only, even in dual
        // mode.
        returnValue.add("if True == get_digital_in(8):\n");
        returnValue.add("\tgrip_detected=True\n");
        returnValue.add("end\n");


        // Converts analog input 2 to an angle and then to a width, floors it to 0.1 mm and
        // subtracts twice the offset. For example, zwidth 52.37 becomes 52.3 before the offset.
        returnValue.add(paramsSubst("zscale = (get_analog_in(2)-0.026)/${controlbox.voltageScale}\n"));
        returnValue.add(paramsSubst("zangle = zscale*1.57079633+${const.angleOffsetRad}\n"));
        returnValue.add(paramsSubst("zwidth = ${const.widthAtZeroAngle}+${const.fullWidth}*sin(zangle)\n"));
        returnValue.add("global measure_width = (floor(zwidth*10))/10-" + 2 * Offset.get() + "\n");

        // Copies the measurement into the per-gripper global of the gripper this call addressed.
        returnValue.add("if slave:\n");
        returnValue.add("slave_measure_width=measure_width\n");
        returnValue.add("else:\n");
        returnValue.add("master_measure_width=measure_width\n");
        returnValue.add("end\n");

        returnValue.add("return grip_detected\n");

        return returnValue;
    }

    //Method to generate the script
    @Override
    public void generateScript(ScriptWriter writer) {

        // When the RG is disabled, nothing at all is written, so programs then have no gripper
        // function.
        if (rgSettings.isEnableRG()) {

            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
            otherSymbols.setDecimalSeparator('.');
            // COG centers are in mm and are divided by 1000 to give metres; for example, a center
            // x of 35 gives "0.035". This formatter keeps the default HALF_EVEN rounding.
            DecimalFormat dF = new DecimalFormat("0.#####", otherSymbols);

            // Declares the globals that the thread and the function read: one set for a single
            // gripper, and master and slave sets for dual.
            writer.appendLine("global measure_width=0");
            if( ! rgSettings.isDualGripper() ) {
                writer.appendLine("global grip_detected=False");
                writer.appendLine("global lost_grip=False");
            } else {
                writer.appendLine("global master_measure_width=0");
                writer.appendLine("global master_lost_grip=False");
                writer.appendLine("global master_grip_detected=False");
                writer.appendLine("global slave_measure_width=0");
                writer.appendLine("global slave_lost_grip=False");
                writer.appendLine("global slave_grip_detected=False");
            }

            // Writer payload cog information.
            writer.appendLine("global zsysx=" + dF.format(rgSettings.getMassCenter().getTotalCOM().getCenter().x / 1000));
            writer.appendLine("global zsysy=" + dF.format(rgSettings.getMassCenter().getTotalCOM().getCenter().y / 1000));
            writer.appendLine("global zsysz=" + dF.format(rgSettings.getMassCenter().getTotalCOM().getCenter().z / 1000));
            writer.appendLine("global zsysm=" + dF.format(rgSettings.getMassCenter().getTotalCOM().getMass()));
            writer.appendLine("global zmasx=" + dF.format(rgSettings.getMasterCOM().getTotalCOM().getCenter().x / 1000));
            writer.appendLine("global zmasy=" + dF.format(rgSettings.getMasterCOM().getTotalCOM().getCenter().y / 1000));
            writer.appendLine("global zmasz=" + dF.format(rgSettings.getMasterCOM().getTotalCOM().getCenter().z / 1000));
            writer.appendLine("global zmasm=" + dF.format(rgSettings.getMasterCOM().getTotalCOM().getMass()));
            writer.appendLine("global zmasm=" + dF.format(0));
            writer.appendLine("global zslax=" + dF.format(rgSettings.getSlaveCOM().getTotalCOM().getCenter().x / 1000));
            writer.appendLine("global zslay=" + dF.format(rgSettings.getSlaveCOM().getTotalCOM().getCenter().y / 1000));
            writer.appendLine("global zslaz=" + dF.format(rgSettings.getSlaveCOM().getTotalCOM().getCenter().z / 1000));
            writer.appendLine("global zslam=" + dF.format(rgSettings.getSlaveCOM().getTotalCOM().getMass()));
            writer.appendLine("global zslam=" + dF.format(0));


            //Background thread that watches for a lost grip and updates the measured width
            writer.appendLine("thread lost_grip_thread():");
            writer.appendLine("while True:");
            writer.appendLine("set_tool_voltage(24)\n");


            // Grip-loss checks and the width update happen only inside this branch; the first
            // 'end' after the width line closes it, the next closes the while, and the last closes
            // the thread.
            writer.appendLine("\tif True ==get_digital_in(9):");
            writer.appendLine("\t\tsleep(0.024)\n");
            if (rgSettings.isDualGripper()) {
                writer.appendLine("\t\tif True == master_grip_detected:");
                writer.appendLine("\t\t\tif False == get_digital_in(8):");
                writer.appendLine("\t\t\t\tmaster_grip_detected=False");
                writer.appendLine("\t\t\t\tmaster_lost_grip=True");
                writer.appendLine("\t\t\tend");
                writer.appendLine("\t\tend");

                writer.appendLine("\t\tif True == slave_grip_detected:");
                // A detected slave grip counts as lost once analog input 3 drops below 2; a
                // detected master grip counts as lost once digital input 8 goes false.
                writer.appendLine("\t\t\tif 2 > get_analog_in(3):");
                writer.appendLine("\t\t\t\tslave_grip_detected=False");
                writer.appendLine("\t\t\t\tslave_lost_grip=True");
                writer.appendLine("\t\t\tend");
                writer.appendLine("\t\tend");
            } else {
                writer.appendLine("\t\tif True == grip_detected:");
                writer.appendLine("\t\t\tif False == get_digital_in(8):");
                writer.appendLine("\t\t\t\tgrip_detected=False");
                writer.appendLine("\t\t\t\tlost_grip=True");
                writer.appendLine("\t\t\tend");
                writer.appendLine("\t\tend");
            }

            writer.appendLine("\tset_tool_analog_input_domain(0, 1)");
            writer.appendLine("\tset_tool_analog_input_domain(1, 1)");
            writer.appendLine("\t" + paramsSubst("zscale = (get_analog_in(2)-0.026)/${controlbox.voltageScale}"));
            writer.appendLine("\t" + paramsSubst("zangle = zscale*1.57079633+${const.angleOffsetRad}"));
            writer.appendLine("\t" + paramsSubst("zwidth = ${const.widthAtZeroAngle}+${const.fullWidth}*sin(zangle)"));
            // Same width formula as the one at the end of commandScriptDef, so the thread and the
            // function report the same measure.
            writer.appendLine("\tglobal measure_width = (floor(zwidth*10))/10-" + 2 * Offset.get());

            writer.appendLine("\tend");
            writer.appendLine("\tsync()");
            writer.appendLine("end");
            writer.appendLine("end");
            writer.appendLine("lg_thr = run lost_grip_thread()");


            // Dual brackets get two extra functions that run the same command scripts and then
            // send bit(0) for the master or bit(16384) for the slave.
            if (rgSettings.isDualGripper()) {
                writer.appendLine("def an_master():");
                scriptProcessor.readScriptToWriter("/scripts/up_front_wait.script", true, writer);
                scriptProcessor.readScriptToWriter("/scripts/cmd_writer.script", false, writer);
                writer.appendLine("bit(0)");
                writer.appendLine("end");

                writer.appendLine("def an_slave():");
                scriptProcessor.readScriptToWriter("/scripts/up_front_wait.script", true, writer);
                scriptProcessor.readScriptToWriter("/scripts/cmd_writer.script", false, writer);
                writer.appendLine("bit(16384)");
                writer.appendLine("end");
            }

            //Function definition
            writer.appendLine(paramsSubst("def ${const.modelId}(target_width=${const.fullWidth}, target_force=${const.maxForce}, payload=0.0, set_payload=False, depth_compensation=False, slave=False):\n"));

            // Each body line gets one tab prefix regardless of how deeply it is nested.
            ArrayList<String> commandDef = commandScriptDef();
            for (String line : commandDef) {
                writer.appendLine("\t"+line);
            }

            writer.appendLine("end\n");

            writer.appendLine("set_tool_voltage(24)\n");

            //send all TCP changes to the controller which points to the RG2 start
            if( rgSettings.isSetTCPStart() ) {
                // At program start the master's TCP is set, built from the live settings.
                ArrayList<String> writerList = printTCPString(false, rgSettings);
                for (String line : writerList) {
                    writer.appendLine(line);
                }
            }
        }
    }

    /*
     * Start code for TCP adjustments section
     */

    private void setTCPtoController(){

        // Runs only when TCP-at-start is on. The lines come from the holder's current contribution
        // and are sent to the handler one call per line, so the width-following form arrives as
        // several separate calls.
        if (getRGSettings().isSetTCPStart()) {
            ArrayList<String> writerList = currentORInstallationNodeContributionHolder.getCurrentORInstallationNodeContribution().printTCPString(false, getRGSettings());
            for (String line : writerList) {
                hardwareHandler.secondaryProgram(line);
            }
        }
    }

    private void manualTCPedit(){

        // Parsing runs only for user edits; while updateTextfields writes the fields, textInput is
        // false and face keeps its values. setTCPtoController below runs in both cases.
        if (textInput) {
            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
            otherSymbols.setDecimalSeparator('.');
            DecimalFormat dF = new DecimalFormat("#.#####", otherSymbols);
            try {
                // Parses like closeView: a parse failure drops this and every later axis silently,
                // and "12.5mm" is read as 12.5.
                setX(dF.parse(XField.getText().replace(',', '.')).floatValue());
                setY(dF.parse(YField.getText().replace(',', '.')).floatValue());
                setZ(dF.parse(ZField.getText().replace(',', '.')).floatValue());
                setRX(dF.parse(RXField.getText().replace(',', '.')).floatValue());
                setRY(dF.parse(RYField.getText().replace(',', '.')).floatValue());
                setRZ(dF.parse(RZField.getText().replace(',', '.')).floatValue());
            } catch (Exception ignored) {
            }
            // After moving the TCP, the values are read back into rgSettings and the fields are
            // rewritten, so a field that failed to parse shows the value face actually kept.
            face.moveTCP();
            face.getTCPValuesFromView(true,rgSettings);
            calcUpdateTextfields();
            storeModelRGMount();
        }
        setTCPtoController();
    }
    @Input(id = "X")
    private void XChange(InputEvent event) throws IOException {
        // Each of the six TCP field handlers reacts only to ON_CHANGE and leads into
        // manualTCPedit.
        if(InputEvent.EventType.ON_CHANGE == event.getEventType()){
            manualTCPedit();
        }
    }
    @Input(id = "Y")
    private void YChange(InputEvent event) throws IOException {
        if(InputEvent.EventType.ON_CHANGE == event.getEventType()){
            manualTCPedit();
        }
    }
    @Input(id = "Z")
    private void ZChange(InputEvent event) throws IOException {
        if(InputEvent.EventType.ON_CHANGE == event.getEventType()){
            manualTCPedit();
        }
    }
    @Input(id = "RX")
    private void RXChange(InputEvent event) throws IOException {
        if(InputEvent.EventType.ON_CHANGE == event.getEventType()){
            manualTCPedit();
        }
    }
    @Input(id = "RY")
    private void RYChange(InputEvent event) throws IOException {
        if(InputEvent.EventType.ON_CHANGE == event.getEventType()){
            manualTCPedit();
        }
    }

    @Input(id = "RZ")
    private void RZChange(InputEvent event) throws IOException {
        if(InputEvent.EventType.ON_CHANGE == event.getEventType()){
            manualTCPedit();
        }
    }


    
    /**
     * Clamps the width to [-2*offset, fullWidth - 2*offset] and truncates toward zero. For
     * example, with fullWidth 110 and offset 4.5 the range is -9 to 101, so 120 becomes 101 and
     * -20 becomes -9.
     */
    public int constrainTCPWidth(int input){
        if (input > gripperModel.getFullWidth() - 2 * Offset.get()){
            input = (int)(gripperModel.getFullWidth() - 2 * Offset.get());
        }
        if (input < 0.0 - 2 * Offset.get()){
            input = (int)(0.0 - 2 * Offset.get());
        }
        return input;
    }

    @Input(id = "width")
    private void widthField(InputEvent event) throws IOException {
        // Ignored while textInput is false. Text that fails to parse leaves value at 0, which is
        // then clamped.
        if (InputEvent.EventType.ON_CHANGE == event.getEventType() && textInput) {

            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
            otherSymbols.setDecimalSeparator('.');
            DecimalFormat dF = new DecimalFormat("#####", otherSymbols);
            int value = 0;
            try {
                // The "#####" pattern still parses fractions, so "42.6" rounds to 43; commas
                // become dots first, so "42,6" does too.
                value = (int)Math.round( dF.parse(widthField.getText().replace(',', '.')).doubleValue());
            } catch (Exception ignored) {
            }

            value = constrainTCPWidth(value);

            rgSettings.setMasterGripperWidth(value);
            // The field is rewritten with the clamped integer, so an entry out of range is visibly
            // replaced.
            widthField.setText(dF.format(value));
            face.setTCPwidth(rgSettings.getMasterGripperWidth());

            calcUpdateTextfields();
            storeModelRGMount();
        }
    }

    //Bracket left and right rotation
    @Input(id = "tiltRight")
    private void rightClicked(InputEvent event) throws IOException {
        // tilt_right returns the new rotation, which goes to the slave or the master depending on
        // the current selection.
        if (InputEvent.EventType.ON_PRESSED == event.getEventType())
        {
            int rotation = face.tilt_right();
            calcUpdateTextfields();

            if (isSlaveSelected()) {
                rgSettings.setSlaveRotation(rotation);
            }
            else {
                rgSettings.setMasterRotation(rotation);
            }

            // The TCP is read back after the tilt so the stored TCP and the rotation agree before
            // they are saved and sent to the controller.
            face.getTCPValuesFromView(true,rgSettings);
            storeModelRGMount();
            setTCPtoController();
        }
    }
    @Input(id = "tiltLeft")
    private void leftClicked(InputEvent event) throws IOException {
        // Same as rightClicked, but tilting left.
        if (InputEvent.EventType.ON_PRESSED == event.getEventType())
        {
            int rotation = face.tilt_left();
            calcUpdateTextfields();

            if (isSlaveSelected()) {
                rgSettings.setSlaveRotation(rotation);
            }
            else {
                rgSettings.setMasterRotation(rotation);
            }

            face.getTCPValuesFromView(true,rgSettings);
            storeModelRGMount();
            setTCPtoController();
        }
    }
    //Tilt
    @Input(id = "rotation")
    private void turnClicked(InputEvent event) throws IOException {
        // Adds 90° and wraps at 360, so 270 becomes 0. face.turn_left has already been called, so
        // the view and the stored rotation move together.
        if (InputEvent.EventType.ON_PRESSED == event.getEventType())
        {
            face.turn_left();
            calcUpdateTextfields();
            rgSettings.setBracketRotation(90 + rgSettings.getBracketRotation());
            if (rgSettings.getBracketRotation() >=360)rgSettings.setBracketRotation(rgSettings.getBracketRotation()-360);

            face.getTCPValuesFromView(true,rgSettings);
            storeModelRGMount();
            setTCPtoController();
        }
    }


    /*
     * This function selects one of the three different mountpanes. It is called when the user presses the mount button on the top of the screen and
     * when the view is opened.
     * To show the correct mountpane depending on which mount is selected, the systems needs to determine which option is selected.
     * This is done by comparing the currently selected list item to all the possible options.
     */

    private  void selectMountPane() throws IOException{

        // Any running mount view is stopped first. The one review whose translated name equals the
        // selected item is then started; if none matches, none starts.
        if(face.isOn()) {
            face.kill();
            System.out.println("1");
        }

        // Matching is by displayed text, so the dropdown must hold the same translations that
        // languageHandler returns here.
        if(bracket_slct.getSelectedItem().equals(languageHandler.getTranslation("single"))){

            System.out.println("2");

            if(face.isOn()) {
                face.kill();
                System.out.println("2.1");
            }

            face.singleMountReview();

        }

        if(bracket_slct.getSelectedItem().equals(languageHandler.getTranslation("dual"))){

            System.out.println("3");

            if(face.isOn()) {
                face.kill();
            }

            face.dualMountReview();
        }

        if(bracket_slct.getSelectedItem().equals(languageHandler.getTranslation("precision")))
        {
            System.out.println("4");

            if(face.isOn()) {
                face.kill();
            }

            face.precisionMountReview();

        }

        // The mount pane is always shown and the settings pane hidden afterwards, with the button
        // images updated to match.
        mountPanel.setVisible(true);
        settPanel.setVisible(false);

        rotation.setImage(ImageIO.read(this.getClass().getResource("/images/rotation.png")));
        mountpane.setImage(mountingButton.getActivatedImage());
        setpane.setImage(settingsButton.getInactivatedImage());
    }


    //Is called when the user presses the mount button on the top of the screen
    @Input(id = "mountpane")
    private void mountpane(InputEvent event) throws IOException{
        System.out.println(event.getEventType());
        // Shows the mount pane, sets the tool output true and puts the zoom view to sleep.
        if (InputEvent.EventType.ON_PRESSED == event.getEventType()){
        	
            selectMountPane();
            setToolOut0(true);
            finger.sleep();
        }
    }

    @Input(id = "setpane")
    private void setpane(InputEvent event)throws IOException {
        System.out.println(event.getEventType());
        System.out.println("do this");
        // Sets the tool output false, swaps the panes and stops face. The zoom view is run on the
        // first press and only woken on later ones.
        if (InputEvent.EventType.ON_PRESSED == event.getEventType())
        {
            setToolOut0(false);
            System.out.println("do this now");
            mountPanel.setVisible(false);
            settPanel.setVisible(true);
            face.kill();

            mountpane.setImage(mountingButton.getInactivatedImage());
            setpane.setImage(settingsButton.getActivatedImage());

            if(firstZoomRun) {

                finger.run();
                firstZoomRun=false;
                System.out.println("first setting zoom");
            }

            else {
                finger.wakeup();
                System.out.println("waking up");
            }


        }
    }


    @Select(id = "bracket_slct")
    private void bracketSelected(SelectEvent event){

        // The index is recorded before the save check, so during list filling only the settings
        // change. calcUpdateTextfields at the end runs for every event type.
        if (SelectEvent.EventType.ON_SELECT == event.getEvent()) {

            rgSettings.setBracketIndex(bracket_slct.getSelectedIndex());

            // While saving is off, the model, the views and the controller are left untouched.
            if (!(saveDataModel)) return;
            model.set(BRACKET,rgSettings.getBracketIndex(rgSettings.getBracketType()));
            rgSettings.setBracketIndex(bracket_slct.getSelectedIndex());
            // Each bracket change resets the selection to the master.
            master.setSelected();
            if (bracket_slct.getSelectedItem().equals(languageHandler.getTranslation("single"))) {

                face.kill();
                face.singleMountReview();

                tiltPanel.setVisible(true);
            }
            // The else branch applies to every non-dual bracket, so single and precision both hide
            // the gripper selector.
            if (bracket_slct.getSelectedItem().equals(languageHandler.getTranslation("dual"))) {

                face.kill();
                face.dualMountReview();

                tiltPanel.setVisible(true);
            	gripperSelectFill.setVisible(false);
            	gripperSelect.setVisible(true);
                master.setSelected();

            } else {
            	gripperSelectFill.setVisible(true);
            	gripperSelect.setVisible(false);
            }

            if (bracket_slct.getSelectedItem().equals(languageHandler.getTranslation("precision"))) {

                face.kill();
                face.precisionMountReview();

                tiltPanel.setVisible(true);
            }

            // face limits the master rotation for the new bracket before the mass center and TCP
            // are recomputed.
            rgSettings.setMasterRotation(face.limitMasterRotation(rgSettings.getMasterRotation()));

            //Calculate new master center of mass
            rgSettings.getMassCenter().calcTotalCOM(rgSettings.getBracketType(),rgSettings.getBracketRotation(),rgSettings.getMasterRotation(),rgSettings.getSlaveRotation());
            // The TCP is read back after the mass update so the stored TCP matches the new
            // bracket.
            face.getTCPValuesFromView(true,rgSettings);


            face.setBracketGripperRotation(rgSettings.getBracketRotation(),rgSettings.getMasterRotation(),rgSettings.getSlaveRotation());

            // Dual brackets lock both checkboxes on, as loadDataFromModel does. Single brackets
            // re-read TCP_ACTION from the model with a default of false, undoing the forced value
            // a previous dual selection set.
            if(rgSettings.isDualGripper()) {
                disSingleStep.setEnabled(false);
                disSingleStep.setSelected(true);
                tcpActionBox.setEnabled(false);
                tcpActionBox.setSelected(true);
            } else {
                disSingleStep.setEnabled(true);
                tcpActionBox.setEnabled(true);
                rgSettings.setSetTCPAction(model.get(TCP_ACTION,false));
                tcpActionBox.setSelected(rgSettings.isSetTCPAction());
            }

            // The TCP is sent to the controller before the mount values are saved;
            // storeModelRGMount then recomputes the mass center.
            setTCPtoController();
            storeModelRGMount();
        }
        calcUpdateTextfields();
    }

    /*
     * Calculate and update TCP text fields
     */
    private void calcUpdateTextfields() {
        // face computes first, so the fields always show its latest TCP values.
        face.calcTCPvalues();
        updateTextfields();

    }

    private void updateTextfields() {
        // textInput is false while the six fields are written, so manualTCPedit skips parsing them
        // back; it is true again afterwards.
        textInput = false;

        XField.setText(face.getXx());
        YField.setText(face.getYy());
        ZField.setText(face.getZz());
        RXField.setText(face.getRX());
        RYField.setText(face.getRY());
        RZField.setText(face.getRZ());

        textInput = true;

    }


    // Store RG Mount specific configuration
    private void storeModelRGMount() {
        // Model writes depend on saveDataModel, but the mass center and COG are always recomputed,
        // so the script payload follows the view even when nothing is saved.
        if (saveDataModel) {
            model.set(X_STR_MASTER, rgSettings.getxMaster());
            model.set(Y_STR_MASTER, rgSettings.getyMaster());
            model.set(Z_STR_MASTER, rgSettings.getzMaster());
            model.set(RX_STR_MASTER, rgSettings.getRxMaster());
            model.set(RY_STR_MASTER, rgSettings.getRyMaster());
            model.set(RZ_STR_MASTER, rgSettings.getRzMaster());
            model.set(X_STR_SLAVE, rgSettings.getxSlave());
            model.set(Y_STR_SLAVE, rgSettings.getySlave());
            model.set(Z_STR_SLAVE, rgSettings.getzSlave());
            model.set(RX_STR_SLAVE, rgSettings.getRxSlave());
            model.set(RY_STR_SLAVE, rgSettings.getRySlave());
            model.set(RZ_STR_SLAVE, rgSettings.getRzSlave());
            model.set(R_BRACKET, rgSettings.getBracketRotation());
            model.set(M_ROTATION, rgSettings.getMasterRotation());
            model.set(S_ROTATION, rgSettings.getSlaveRotation());
            model.set(TCP_WIDTH, rgSettings.getMasterGripperWidth());
        }
        rgSettings.getMassCenter().calcTotalCOM(rgSettings.getBracketType(),rgSettings.getBracketRotation(),rgSettings.getMasterRotation(),rgSettings.getSlaveRotation());
        setCenterOfMass();
    }

    private void setCenterOfMass() {
        // In dual mode, the two calcCoGForGripper flags are swapped between master and slave when
        // rgSettings says the slave is selected. A single gripper updates only the master COG.
        if (rgSettings.isDualGripper()) {
            if( rgSettings.isSlaveSelected()) {
                rgSettings.getMasterCOM().getTotalCOM().getCenter().set(face.calcCoGForGripper(true));
                rgSettings.getSlaveCOM().getTotalCOM().getCenter().set(face.calcCoGForGripper(false));
            } else {
                rgSettings.getMasterCOM().getTotalCOM().getCenter().set(face.calcCoGForGripper(false));
                rgSettings.getSlaveCOM().getTotalCOM().getCenter().set(face.calcCoGForGripper(true));
            }
        } else {
            rgSettings.getMasterCOM().getTotalCOM().getCenter().set(face.calcCoGForGripper(false));
        }
    }

    //This function calls the FillBracketMenu fill method.

    private void fillDropDownList() {
        // After filling, the item at the current bracket type's index is selected.
        fillBracketMenu.fill(bracket_slct);

        int storedBracketIndex = rgSettings.getBracketType().getIndex();

        bracket_slct.selectItemAtIndex(storedBracketIndex);
    }

    //Read offset value
    @Input(id = "offset")
    private void readOffset(InputEvent event) {
        // Ignored while textInput is false, since the field is rewritten below. The offset text is
        // normalised through Offset.set, then the width is clamped to the new offset range.
        if (InputEvent.EventType.ON_CHANGE == event.getEventType() && textInput) {
            //read offset value
            rgSettings.setOffset( offsetInput.getText() );
            rgSettings.setOffset( Offset.set( rgSettings.getOffset() ) );
            rgSettings.setMasterGripperWidth( constrainTCPWidth( rgSettings.getMasterGripperWidth() ) );


            textInput = false;
            // textInput is cleared around the rewrite so the offset change is not handled a second
            // time.
            offsetInput.setText( rgSettings.getOffset() );
            textInput = true;

            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
            otherSymbols.setDecimalSeparator('.');
            DecimalFormat dF = new DecimalFormat("#.#", otherSymbols);
            try {
                // The "#.#" pattern does not limit parsing precision. Text that fails to parse
                // leaves the zoom view's offset unchanged.
                finger.offset(dF.parse(rgSettings.getOffset().replace(',', '.')).doubleValue());
            } catch (Exception ignored) {
            }

            //update datamodel with offset value
            model.set(OFFSET,offsetInput.getText());

            widthField.setText( Integer.toString( rgSettings.getMasterGripperWidth() ) );
            face.setTCPwidth( rgSettings.getMasterGripperWidth() );

            calcUpdateTextfields();
            storeModelRGMount();
        }
    }

    private void compEvent(){
        // Reads, redisplays and stores only while saving is on. The redisplay shows the clamped or
        // kept values, so typing "8000" for gain shows "5000".
        if (saveDataModel) {
            try {
                getCompValues();
            } catch (NumberFormatException ignored) {
                // The unreadable field keeps its setting, which setCompComponents shows again.
            }
            // Runs after a parse failure too, putting back the stored value for each field that
            // could not be read.
            setCompComponents();
            storeCompDataModel();
        }
    }
    @Input(id = "compSoftStop")
    private void compSoftStopSet(InputEvent event){
        // All five compensation widgets route their ON_CHANGE events to compEvent.
        if (InputEvent.EventType.ON_CHANGE == event.getEventType()) {
            compEvent();
        }
    }
    @Input(id = "compLagWarning")
    private void compLagWarningSet(InputEvent event){
        if (InputEvent.EventType.ON_CHANGE == event.getEventType()) {
            compEvent();
        }
    }
    @Input(id = "compLagThr")
    private void compLagThrSet(InputEvent event){
        if (InputEvent.EventType.ON_CHANGE == event.getEventType()) {
            compEvent();
        }
    }
    @Input(id = "compLookaheadTime")
    private void compLookaheadTimeSet(InputEvent event){
        if (InputEvent.EventType.ON_CHANGE == event.getEventType()) {
            compEvent();
        }
    }
    @Input(id = "compGain")
    private void compGainSet(InputEvent event){
        if (InputEvent.EventType.ON_CHANGE == event.getEventType()) {
            compEvent();
        }
    }

    @Input(id = "absolute")
    private void tFlangeTCP(InputEvent event){
        // Only refreshes the fields; the TCP type itself is written through the relative button's
        // handler.
        if (InputEvent.EventType.ON_CHANGE == event.getEventType()) {
            calcUpdateTextfields();
        }
    }
    @Input(id = "relative")
    private void tRGTCP(InputEvent event){
        if (InputEvent.EventType.ON_CHANGE == event.getEventType()) {
            // The type is whatever the relative button's state is at this event, so turning it off
            // stores false.
            setTransformationRGtoTCP(tRGTCP.isSelected());
            calcUpdateTextfields();
            storeModelRGMount();
        }
    }
    
	/**
	 * Calls face.exchange and refreshes the fields only when the master button and
	 * rgSettings.isSlaveSelected disagree; when they agree nothing happens.
	 */
	private void setMasterSlave() {
        if(! master.isSelected()) {
            if(! rgSettings.isSlaveSelected()) {
                face.exchange();
                calcUpdateTextfields();
            }
        }
        else {
            if(rgSettings.isSlaveSelected()) {
                face.exchange();
                calcUpdateTextfields();
            }
        }
	}

    @Input(id = "master")
    private void master(InputEvent event){
        if (InputEvent.EventType.ON_CHANGE == event.getEventType()) {
            setMasterSlave();
        }
    }
	
	private void setTransformationRGtoTCP(boolean tcpType){
        rgSettings.setTcpType(tcpType);
        // The settings always change; the model is written only while saveDataModel is true.
        if (saveDataModel)
            model.set(TCP,rgSettings.isTcpType());
    }


    // Basic setter and getter.
    @Override
    public IMount3D getMount3D() {
        // Returns the static face, so the current mount view is returned even to callers holding
        // another instance.
        return face;
    }

    private void setX(float x) {
        face.setValX(x);
    }
    private void setY(float y) {
        face.setValY(y);
    }
    private void setZ(float z) {
        face.setValZ(z);
    }
    private void setRX(float rx) {
        face.setValRX(rx);
    }
    private void setRY(float ry) {
        face.setValRY(ry);
    }
    private void setRZ(float rz) {
        face.setValRZ(rz);
    }
    @Override
    public IWidthAnimation getWidthAnimation() {
        return this.widthAnimation;
    }
    @Override
    public IRGSettings getRGSettings() {
        return this.rgSettings;
    }
    @Override
    public IHardwareHandler getHardwareHandler() {
        return hardwareHandler;
    }
    @Override
    public IHeaderView getHeaderView() {
        return header;
    }
    @Override
    public LanguageHandler getLanguageHandler() {
        return this.languageHandler;
    }
    @Override
    public void setLanguageHandler(LanguageHandler languageHandler) {
        this.languageHandler = languageHandler;
    }
    @Override
    public void setUrCapAPIHolder(URCapAPIHolder urCapAPIHolder) {
        this.urCapAPIHolder = urCapAPIHolder;
    }
    @Override
    public void setCurrentORInstallationNodeContributionHolder(CurrentORInstallationNodeContributionHolder currentORInstallationNodeContributionHolder) {
        this.currentORInstallationNodeContributionHolder = currentORInstallationNodeContributionHolder;
    }
    @Override
    public void setFinger(Zoom finger) {
        this.finger = finger;
    }

    public void setHardwareHandlerFactory(ObjectFactory<IHardwareHandler> hardwareHandlerFactory) {
        this.hardwareHandlerFactory = hardwareHandlerFactory;
    }

    public void setWidthAnimation(IWidthAnimation widthAnimation) {
        this.widthAnimation = widthAnimation;
    }

    public void setMount3dFactory(ObjectFactory<IMount3D> mount3dFactory) {
        this.mount3dFactory = mount3dFactory;
    }

    /**
     * Must be set before initialize; doInitialize passes this object to face and to each hardware
     * handler it creates.
     */
    public void setRgSettings(IRGSettings rgSettings) {
        this.rgSettings = rgSettings;
    }

    public void setHeaderViewFactory(ObjectFactory<IHeaderView> headerViewFactory) {
        this.headerViewFactory = headerViewFactory;
    }

    public void setFillBracketMenu(IFillBracketMenu fillBracketMenu) {
        this.fillBracketMenu = fillBracketMenu;
    }

    public void setParameterSubstitutor(ParameterSubstitutor parameterSubstitutor) {
        this.parameterSubstitutor = parameterSubstitutor;
    }

    public void setGripperModel(GripperModel gripperModel) {
        this.gripperModel = gripperModel;
    }

    public void setScriptProcessor(ScriptProcessor scriptProcessor) {
        this.scriptProcessor = scriptProcessor;
    }

    /**
     * An instance setter that writes a static field, so it sets the fallback key for every
     * instance's loadDataFromModel.
     */
    public void setEnableKeyLoadLegacyValue(String enableKeyLoadLegacyValue) {
        ORInstallationNodeContribution.enableKeyLoadLegacyValue = enableKeyLoadLegacyValue;
    }
}
