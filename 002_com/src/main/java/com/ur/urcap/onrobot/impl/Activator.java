/*
 * Chooses the gripper model, finds the bundled firmware script and then builds the Spring contexts
 * whose beans become the bundle's OSGi services. start runs findGripperModel first, then
 * scanForFirmware, then registerServices, because scanForFirmware and the choice of context files
 * both unbox isRG2. The model comes from a property file and defaults to RG2. Exactly one firmware
 * file must exist for that model, or start fails. Results go into static fields (model id, control
 * box type, firmware URL and version) for other code to read, and stop closes the two contexts in
 * reverse order of creation.
 */
package com.ur.urcap.onrobot.impl;

import com.valrovio.model.ModelId;
import com.valrovio.model.controlbox.ControlBoxType;
import com.valrovio.model.controlbox.URSoftware;
import com.ur.urcap.api.contribution.DaemonService;
import com.ur.urcap.api.contribution.InstallationNodeService;
import com.ur.urcap.api.contribution.ProgramNodeService;
import com.ur.urcap.onrobot.impl.language.LanguageHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * This class represents an activator for the EndEffector.
 *
 */
public class Activator implements BundleActivator {
    /**
     * The shared RG bean definitions come first, then the model-specific file; the RG6 array below
     * keeps the same order.
     */
    private final String[] appCtxFilesRG2 = {"/spring/applicationContext-RG.xml", 
   		"/spring/applicationContext-RG2.xml"
   };
    private final String[] appCtxFilesRG6 = {"/spring/applicationContext-RG.xml", 
       		"/spring/applicationContext-RG6.xml"
   };

    private static final File gripperPropertyFile = new File("/home/onrobot/onrobot.gripper.properties");
    private static final String GRIPPER_MODEL_KEY = "gripper.model";
    /**
     * Null means not yet determined; findGripperModel always leaves it TRUE or FALSE before
     * returning.
     */
    private Boolean isRG2;
    
    /**
     * Assigned in start, so it stays UNKNOWN until the bundle has started.
     */
    public static ModelId appRuntimeModelId = ModelId.UNKNOWN;
    public static ControlBoxType appRuntimeControlBoxId = ControlBoxType.CB_UNKNOWN;
    
    private void findGripperModel() {
    	// Once the model is known, that value is kept and the property file is not read again.
    	if (isRG2 != null) {
    		System.out.println("Member isRG2 is already set to value " 
    		+ isRG2 + " and will override property file value");
    		return;
    	}
    	if (!gripperPropertyFile.exists()) {
    		System.out.println("No file found named " + gripperPropertyFile.getAbsolutePath());
    		if (isRG2 == null) {
    			System.out.println("Will assume gripper is an RG2 since the value of member isRG2 is null.");
    		}
    	} else {
    		System.out.println("Found file " + gripperPropertyFile.getAbsolutePath());
    		
    		Properties prop = new Properties();
    		// Stays null until the stream opens, so the finally block only closes a stream that
    		// was actually opened.
    		InputStream input = null;
    		try {
    	    		input = new FileInputStream(gripperPropertyFile);
        		prop.load(input);
        		String model = prop.getProperty(GRIPPER_MODEL_KEY);
        		// The checks below are exact and case-sensitive: "RG6" gives FALSE and "RG2" gives
        		// TRUE, while "rg6" counts as a bad value and falls through to the RG2 default.
        		if (model == null) {
        	        	// Gripper model property is not defined, keep isRG2 unset
        			System.out.println("Property " + GRIPPER_MODEL_KEY + " is not defined in file " + gripperPropertyFile);
        		} else if ("RG6".equals(model)) {
            		isRG2 = Boolean.FALSE;
            } else if ("RG2".equals(model)) {
          		isRG2 = Boolean.TRUE;
          } else {
            	  System.out.println("Value of property " + GRIPPER_MODEL_KEY + " is not RG2 or RG6, but='" + model + "'");
              	// Bad value, keep isRG2 unset
          }
          
    		} catch (IOException e) {
    			// A read failure leaves isRG2 unchanged, so the default below applies.
    			System.out.println("Failed to read property file: " + gripperPropertyFile);
    		} 
    		finally {
    			if (input != null) {
    				try {
    					input.close();
    				} catch (Exception e) {
    					System.out.println("Exception: " + e);
    				}
    			}
    		}

    	}
    	
    	// Null reaches here when the file is missing, the key is absent, the value is unrecognised
    	// or reading failed; every one of these cases becomes RG2.
    	if (isRG2 == null) {
    		isRG2 = Boolean.TRUE;
    		System.out.println("Defaulting to RG2");
    	}
    }


    /**
     * Both stay null until scanForFirmware accepts a file; FIRMWARE_URL is reset to null when the
     * file name yields no version.
     */
    public static URL FIRMWARE_URL = null;
    public static String FIRMWARE_VERSION = null;
    
    private void scanForFirmware(BundleContext context) {
    	// Unboxes isRG2, so findGripperModel must have run first or this throws a
    	// NullPointerException.
    	final String path = "/firmware/" + (isRG2 ? "rg2" : "rg6");
    	// The search is not recursive, so only files directly inside /firmware/rg2 or
    	// /firmware/rg6 count; findEntries returns null when nothing matches, which the loop
    	// condition guards against.
    	final Enumeration<URL> firmwares = context.getBundle().findEntries(path, "FWupdate_*.script", false);
    	List<URL> firmwareList = new ArrayList<URL>(1);
    	while (firmwares != null && firmwares.hasMoreElements()) {
    		URL u = firmwares.nextElement();
    		System.out.println("Firmware URL="+u.toString());
    		firmwareList.add(u);
    	}
    	String error = null;
    	// Only a single match is accepted; zero or several matches set an error that is thrown
    	// after the switch.
    	switch (firmwareList.size()) {
    	case 0:
    		error = "ERROR: there is no firmware file embedded in our bundle";
    		break;
    	case 1:
    		FIRMWARE_URL = firmwareList.get(0);
    		System.out.println("Setting static member FIRMWARE_URL = " + FIRMWARE_URL);
    		// The firmware version is taken from the file name
    		final String urlPath = FIRMWARE_URL.getPath();
    		// The captured group takes everything between "FWupdate_" and the final ".script"; for
    		// a path ending "/rg2/FWupdate_1.4.script" the version is "1.4".
    		final Pattern namePattern = Pattern.compile(".*/FWupdate_(.*)\\.script");
        final Matcher m = namePattern.matcher(urlPath);
        if (m.matches()) {
        	FIRMWARE_VERSION = m.group(1);
    			System.out.println("Firmware version = " + FIRMWARE_VERSION);
        } else {
    			System.out.println("ERROR: no version found in firmware name");
    			FIRMWARE_URL = null;
        }
    		break;
    	default:
    		error = "ERROR: there are too many firmware files embedded in the bundle";
    		break;
    	}
    	// Throwing here makes start fail before any context is built or any service is registered.
    	if (error != null) {
    		throw new IllegalStateException(error);
    	}
    }
    
    /**
     * Registers services.
     * @param context the BundleContext of the EndEffector.
     */
    private void registerServices(BundleContext context, String[] appCtxFiles)
    {
    	// Bean definitions are loaded with the bundle's class loader.
    	final ClassLoader bundleClassLoader = getClass().getClassLoader();
    	// The parent context holds environment beans that the model contexts can use. The
    	// anonymous subclass turns off XML validation and gives Spring the bundle's class loader,
    	// so bean classes resolve from this bundle.
    	appParentCtx = new ClassPathXmlApplicationContext("/spring/applicationContext-Environment.xml") {
    		@Override
    		protected void initBeanDefinitionReader(XmlBeanDefinitionReader reader) {
    			super.initBeanDefinitionReader(reader);
    			reader.setValidationMode(XmlBeanDefinitionReader.VALIDATION_NONE);
    			reader.setBeanClassLoader(bundleClassLoader);
    			setClassLoader(bundleClassLoader);
    		}
    	};
    	// Looking the bean up by type needs exactly one URSoftware bean in the parent context.
    	uRSoftware = appParentCtx.getBean(URSoftware.class);
    	// Kept in a static field and attached as an OSGi service listener, so it receives service
    	// events from this bundle context.
    	context.addServiceListener(uRSoftware);
    	uRSoftware.tryResolveVersionEarly();
    
        // The child context loads the model's files with the environment context as its parent, so
        // its beans can reference parent beans; it uses the same reader settings.
        appCtx = new ClassPathXmlApplicationContext(appCtxFiles, appParentCtx) {

			@Override
			protected void initBeanDefinitionReader(XmlBeanDefinitionReader reader) {
				super.initBeanDefinitionReader(reader);
				reader.setValidationMode(XmlBeanDefinitionReader.VALIDATION_NONE);
				reader.setBeanClassLoader(bundleClassLoader);
				setClassLoader(bundleClassLoader);
			}
		};
        
        // These bean ids must match the ids in the XML files; a missing id, or a bean of another
        // type, makes start fail with an exception.
        LanguageHandler h = (LanguageHandler) appCtx.getBean("language-handler");
        h.checkLanguageFilesAreUsed(context);
        
        DaemonService daemonService = (DaemonService) appCtx.getBean("daemon-service");
        InstallationNodeService onRobotInstallationNodeService = (InstallationNodeService) appCtx.getBean("or-installation-node-service");
        ProgramNodeService onRobotProgramNodeService = (ProgramNodeService) appCtx.getBean("or-program-node-service");
        ProgramNodeService onRobotProgramNodeTCPService = (ProgramNodeService) appCtx.getBean("or-program-node-tcp-service");
       
        System.out.println("***\nRegistering services\n***\n");

        // Registered with no service properties; both program node services share the
        // ProgramNodeService interface.
        context.registerService(InstallationNodeService.class, onRobotInstallationNodeService, null);
        context.registerService(ProgramNodeService.class, onRobotProgramNodeService, null);
        context.registerService(ProgramNodeService.class, onRobotProgramNodeTCPService, null);
        context.registerService(DaemonService.class, daemonService, null);
    }

	private static URSoftware uRSoftware;
	private ClassPathXmlApplicationContext appParentCtx;
	private ClassPathXmlApplicationContext appCtx;
    /**
     * Start the bundle for this activator.
     *
     * @param context The bundle's context.
     * @throws Exception If initialization of the bundle fails.
     */
    public void start(BundleContext context) throws Exception {
    	findGripperModel();
    	scanForFirmware(context);
    	
    	// The model id and the context files both follow isRG2.
    	appRuntimeModelId = isRG2 ? ModelId.RG2 : ModelId.RG6;
    	final String[] appCtxFiles = isRG2 ? appCtxFilesRG2 : appCtxFilesRG6;
    	
    	// "g5" selects CB5; "g3" and every other value select CB3.
    	String cbGeneration = System.getProperty("polyscope.generation");
    	if (cbGeneration.equals("g3")) {
    		appRuntimeControlBoxId = ControlBoxType.CB3;
    	} else if (cbGeneration.equals("g5")) {
    		appRuntimeControlBoxId = ControlBoxType.CB5;
    	} else {
    		appRuntimeControlBoxId = ControlBoxType.CB3;
    	}
    	// Runs last, so services are registered only after the model, the firmware and the control
    	// box are settled.
    	registerServices(context, appCtxFiles);
    }

    /**
     * Stops the bundle for this activator. Closes the model's context, then the parent context.
     *
     * @param context The bundle's context.
     */
    public void stop(BundleContext context) throws Exception {
    	// The child is closed before its parent because its beans may depend on parent beans.
    	appCtx.close();
    	appParentCtx.close();
    }
}
