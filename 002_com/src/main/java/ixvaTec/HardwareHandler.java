/*
 * Supervises an electric gripper on the robot tool flange from a background thread. It drives the
 * gripper by sending generated robot scripts through a static socket helper and by reading the
 * tool's analog and digital inputs. The outer run loop tracks the controller through off, on and
 * ready, sets the tool voltage, and starts a GripperHandler thread when the tool inputs suggest a
 * gripper is attached. Each GripperHandler starts an HWServer that listens on a loopback port for
 * init status and hardware info, sends a startup program, then polls the inputs and carries out
 * commands queued by gripper_action or stop_gripper_action. Controller and gripper statuses, both
 * helper threads and the error code are static, so every instance shares them, and updateFW pauses
 * this handling while an UpdateServer thread collects firmware update progress.
 */
package ixvaTec;

import com.ur.urcap.api.domain.io.AnalogIO;
import com.ur.urcap.api.domain.io.DigitalIO;
import com.ur.urcap.api.domain.io.IOFilterFactory;
import com.ur.urcap.onrobot.impl.Activator;
import com.ur.urcap.onrobot.impl.IORInstallationNodeContribution;
import com.ur.urcap.onrobot.impl.IRGSettings;
import com.ur.urcap.onrobot.impl.ScriptProcessor;
import com.ur.urcap.onrobot.impl.URCapAPIHolder;
import com.ur.urcap.onrobot.impl.language.LanguageHandler;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import obtaVex.ControllerStatus;
import obtaVex.IGripperListen;
import obtaVex.IORDialogCreator;

import org.springframework.beans.factory.ObjectFactory;

public class HardwareHandler extends Thread implements IHardwareHandler {

	private IRGSettings rgSettings;
	private IORInstallationNodeContribution orInstallationNodeContribution;
	private IGripperListen gripperListen;
	
	
	/**
	 * Indentation for lines of the generated robot script: TAB2 lines sit one block deeper than
	 * TAB1 lines.
	 */
	private final String TAB1 = "\t";
	private final String TAB2 = "\t\t";

	private GripDirection gripDirection = GripDirection.NOT_AVAILABLE;
	/**
	 * -1000 is a sentinel below -100 that the handler loop reads as "no previous sample";
	 * clearGripDirection restores it.
	 */
	private double lastVoltage = -1000;

	private ObjectFactory<IORDialogCreator> orDialogCreatorFactory;

	/**
	 * Compared with the model ID from the hardware info message; a mismatch opens the gripper type
	 * dialog after init.
	 */
	private int orModelIdExpected;

	private ScriptProcessor scriptProcessor;

	/**
	 * Included only when an action asks for depth compensation.
	 */
	private String compWaitWriterScriptPath = "/scripts/comp_wait_writer.script";
	/**
	 * Set through setters; calcExecuteCommandValue divides force by encode_force_divide, so it
	 * must be non-zero before the first action.
	 */
	int encode_force_divide;
	int encode_force_factor;
	
	/**
	 * Reopens both sockets after a socket call threw in the supervisor loop; an interrupt during
	 * connect is re-asserted on the current thread, so the loop's next sleep throws at once.
	 */
	private void dashReconnect() {
		try {
			connect();
		} catch (InterruptedException e1) {
			Thread.currentThread().interrupt();
			System.out.println("CONNECTING WAS INTERRUPTED: ");
		}
	}

	/**
	 * Reads tool inputs from the URCap API tool filter by position: index 0 is analog, 2 and 3 are
	 * digital. The gripper counts as absent only when the voltage is below 0.07 and both digital
	 * inputs are low; e.g. 0.05 with the index 3 input high still counts as present. A reading of
	 * exactly 0.0 is taken as present, so a zero sample never drops the gripper.
	 */
	private boolean gripperSeemsPresent() {
		
		AnalogIO toolAnalogIn2 = (AnalogIO)  URCapAPIHolder.getInstance().getAPI().getIOs().getIOs(IOFilterFactory.toolFilter()).toArray()[0];
		// non controllable mamual grip
		DigitalIO toolIn8 = (DigitalIO) URCapAPIHolder.getInstance().getAPI().getIOs().getIOs(IOFilterFactory.toolFilter()).toArray()[2];
		// RG2 fingers in limmit
		DigitalIO toolIn9 = (DigitalIO) URCapAPIHolder.getInstance().getAPI().getIOs().getIOs(IOFilterFactory.toolFilter()).toArray()[3];
		double voltage = toolAnalogIn2.getValue();

		  if(voltage == 0.0)
		  {
			  System.out.println("API seems busy");
			  return true;
		  }
		
		  return !((voltage<0.07) && !toolIn9.getValue() && !toolIn8.getValue());
	}
	
	
	/**
	 * Static, so the latest payload for each side is shared by every instance; setPaylod only
	 * stores it.
	 */
	private static float masterPayload = 0.0f;
	private static float slavePayload = 0.0f;

	@Override
	public void setPaylod(float payload, boolean slave) {
		if(slave)
		{
			slavePayload = payload;
		}
		else{
			masterPayload = payload;
		}
		
	}

	/**
	 * Refreshed from gripperListen on each ready pass of the handler loop while the controller is
	 * not in CONTROLLER_READY.
	 */
	private boolean masterGripDetected = false;
	private boolean slaveGripDetected = false;
	/**
	 * Filled by readHWInfo once the init connection delivers hardware info; both stay empty until
	 * then.
	 */
	private String version = "";
	private String serialNumber = "";

	static public enum Status {
		CONTROLLER_OFF, OFF, INITIALIZING, BUSY, READY
	};

	/**
	 * Parsed from the init connection. DONE is also returned for unrecognized text, read errors
	 * and hardware info, and it ends HWServer's read loop.
	 */
	public enum InitStatus {
		OFF, NO_CONNECTION, POWER_UP, READY, DONE
	};


	
	
	
	/**
	 * Parsed from update progress messages; DONE ends UpdateServer's read loop.
	 */
	private enum UpdateStatus {
		DONE, READY, IN_PROGRESS, ERROR
	};

	/**
	 * CONTROLLER_INTERRUP_ERROR is set when the init read finds no stream or end of stream, and it
	 * makes GripperHandler repeat its whole init sequence.
	 */
	public enum ERROR {
		NONE, 
		NO_RESPONSE,
		NO_CONNECTION, 
		CONTROLLER_INTERRUP_ERROR
	};

	private static ERROR error = ERROR.NONE;

	/**
	 * Written by HWServer during init and by the handler loop; after init, GREEN is the sign that
	 * the gripper last reported READY.
	 */
	private LED statusLED = LED.GRAY;

	/**
	 * Static, so a new handler or server replaces the one started by any instance; the supervisor
	 * nulls both on teardown.
	 */
	private static GripperHandler gripperHandler;
	
	private static HWServer hwServer;

	@Override
	public LED getStatusLED() {
		return statusLED;
	}

	/**
	 * Unpacks a date stored as year offset from 2000 times 372, plus month index times 31, plus
	 * day index. E.g. 400 gives day index 400-12*31=28, month index 12-1*12=0 and year offset 1,
	 * printed as the first month name, day 29 and year offset 1 added to 2000.
	 */
	private String shortDate2String(int inputDate)
	{
		String returnValue = "";
		int days,month,years;
		days = (inputDate - (inputDate / 31) * 31);
		month = (inputDate - days) / 31 - (inputDate / 372) * 12;
		years = inputDate / 372 + 2000;

		
		switch(month)
		{
		case 0: returnValue = "Jan"; break;
		case 1: returnValue = "Feb"; break;
		case 2: returnValue = "Mar"; break;
		case 3: returnValue = "Apr"; break;
		case 4: returnValue = "Maj"; break;
		case 5: returnValue = "Jun"; break;
		case 6: returnValue = "Jul"; break;
		case 7: returnValue = "Aug"; break;
		case 8: returnValue = "Sep"; break;
		case 9: returnValue = "Oct"; break;
		case 10: returnValue = "Nov"; break;
		case 11: returnValue = "Dec"; break;
		}
		// Fixed width: three letters, a space, a space-padded two-digit day, a space and a
		// four-digit year, so characters 9 and 10 are the last two year digits that
		// runningNumber2SNString takes.
		returnValue += " "+String.format("%2d", (days+1));
		returnValue += " "+String.format("%4d", years);
		return returnValue;
	}
	
	private String runningNumber2SNString(int inputRN, int inputDate, int inputModelID)
	{
		String returnValue = new String();
		String modelString = new String();
		
		// Model IDs other than 0 and 1 leave the model digit empty.
		if(inputModelID == 0)
			modelString = "2"; 
		else if(inputModelID == 1)
			modelString = "6"; 
	
		// Below 16384 the number fits in 14 bits: the text is the fixed prefix, the model digit,
		// 10200 plus the number, then two year digits of the production date; e.g. 5 with model 0
		// gives the prefix, 2 and 10205.
		if(inputRN < 16384) {
			// RG2 or RG6
			returnValue = "RG";
			returnValue += modelString;
			returnValue += (10200+inputRN);
			returnValue += shortDate2String(inputDate).substring(9,11);
		} else {
			// RG2-FT or RG6-FT
			returnValue = modelString;
			// From 16384 up, bits 14-15 give a group number 17 to 20 and the low 14 bits print as
			// six digits; e.g. 16385 (0x4001) with model 0 gives 2, 18, 000001.
			returnValue += (((inputRN & 0xC000)>>14)+17);
			returnValue += String.format("%06d", (inputRN & 0x3FFF));
		}
		
		returnValue += " ";
 
		// A running number of 0 discards everything built above and returns an empty string.
		if(inputRN == 0)
		{
			returnValue = "";
		} else {
			returnValue += "("+shortDate2String(inputDate)+")";
		}

		return returnValue;
	}
	
	@Override
	public String gripperStatusNotTranslatedString()
	{
		 return gripperStatusString(false);
	}
	
	@Override
	public String gripperStatusTranslatedString()
	{
		return gripperStatusString(true);
	}
	
	/**
	 * Priority is the disabled setting first, then a controller that is off, then the gripper
	 * status; a gripper status not listed keeps the unknown text. Each case passes a key with its
	 * English fallback, and doTranslate chooses which the language handler gives back.
	 */
	private String gripperStatusString(boolean doTranslate)
	{
		LanguageHandler handler = orInstallationNodeContribution.getLanguageHandler();
		String returnValue = handler.getMaybeTranslate("status_unknown", "unknown" , doTranslate);
		
		final String DISABLED = "Disabled";
		final String ROBOT_OFF = "Robot off";
		final String INITIALIZING = "Initializing" ;
		final String READY = "Ready" ;
		final String BUSY = "Busy";
		final String NOT_CONNECTED = "Not connected";
		
		if(false == rgSettings.isEnableRG() )
		{
			returnValue = handler.getMaybeTranslate("status_disabled",DISABLED , doTranslate);
		}
		else
		{
			if(ControllerStatus.CONTROLLER_OFF == controllerStatus)
			{
				returnValue = handler.getMaybeTranslate("status_robotoff", ROBOT_OFF , doTranslate);
			}
			else
			{		
				switch(gripperStatus)
				{
				case GRIPPER_INIT: 
					returnValue = handler.getMaybeTranslate("status_initializing", INITIALIZING , doTranslate);
					break;
					
				case	GRIPPER_READY: 
					returnValue = handler.getMaybeTranslate("status_ready", READY , doTranslate);
					break;
				
				case	GRIPPER_BUSY: 
					returnValue = handler.getMaybeTranslate("status_busy", BUSY , doTranslate);
					break;
				
				case	GRIPPER_OFF: 
					returnValue = handler.getMaybeTranslate("status_not_connected", NOT_CONNECTED , doTranslate);
					break;
				}
			}
		}
		return returnValue;
	}

	/**
	 * Packs one command value: width*4, plus (force/encode_force_divide)*4*encode_force_factor
	 * with integer division, plus 0x4000 for slave and 0x8000 for manual. E.g. width 100, force
	 * 400, divide 2, factor 1 and slave set: 400 + 800 + 16384 = 17584.
	 */
	private int calcExecuteCommandValue(int width, int force, boolean slave, boolean manual){
	
		int returnValue = 0;
		int executeCmdValue = 0;
		
		if(manual)
		{
			executeCmdValue = 1;
		}
		
		System.out.println("width: " + width);
		System.out.println("force: " + force);
	
		returnValue += width*4;
		
		System.out.println(returnValue);
		returnValue += (force/encode_force_divide)*4*encode_force_factor;

		System.out.println(returnValue);
		if(slave){
			returnValue += 0x4000; //14th bit
		}
		returnValue += executeCmdValue*0x8000; //1 - manual action; 0 - program action
		
		System.out.println(returnValue);
		
		return returnValue;
	}
	
	@Override
	public GripperStatus getGripperStatus() {
		return gripperStatus;
	}
	
	/**
	 * The tool input at index 3 high means ready. The handler loop reads a low level as busy and,
	 * after sending a command, waits for it to go low.
	 */
	private boolean rgReady() {
		DigitalIO toolIn9 = (DigitalIO) URCapAPIHolder.getInstance().getAPI().getIOs().getIOs(IOFilterFactory.toolFilter()).toArray()[3];
		return ( toolIn9.getValue() );
	}

	/**
	 * Sets the tool output at index 4 high to stop the gripper in hardware.
	 */
	private void stopRG() {
			DigitalIO toolOut8 = (DigitalIO) URCapAPIHolder.getInstance().getAPI().getIOs().getIOs(IOFilterFactory.toolFilter()).toArray()[4];
			toolOut8.setValue(true);
	}

	// thread block for handling gripper commands
	private class GripperHandler extends Thread {

		/**
		 * Cleared by an interrupt or by a lost gripper, which ends the command loop. run is
		 * synchronized, so its wait(49) holds the monitor that gripper_action notifies.
		 */
		private boolean running = true;

		public synchronized void run() {
			// retry the initialization while the controller interrupts the status read
			do {
				// Each pass restarts the init handshake: the old HWServer gets up to 15.25 s to
				// finish, and a fresh one is listening before the startup program is sent. The
				// pass repeats while HWServer ended with CONTROLLER_INTERRUP_ERROR.
				gripDirection = GripDirection.NOT_AVAILABLE;

				try {
					if(hwServer != null)
					{
						hwServer.join(15250);
					}
					
					hwServer = new HWServer();
					hwServer.start();
					
				} catch(InterruptedException ex) {
					System.out.println(" HW server was interrupted:");
					ex.printStackTrace();
					running=false;
					Thread.currentThread().interrupt();
				}

				// The tool is held at 0 V for 2 s before the startup program goes out.
				gripperStatus = GripperStatus.GRIPPER_INIT;
				
				powerGripperOFF();
				try {
					Thread.sleep(2000);
				} catch(InterruptedException ex) {
					System.out.println("gripper init OFF time was interrupted:");
					ex.printStackTrace();
					running=false;
					Thread.currentThread().interrupt();
				}
				System.out.println("gripper 2sec off ended " + System.currentTimeMillis() + " hash: " + hashCode());
				
			
				 //send the init controller program to controller
				programGripperStartup();
				System.out.println("init controller program send " + System.currentTimeMillis() + " hash: " + hashCode());
				
				// When the setting asks for it, each TCP line from the installation node is sent
				// as its own secondary program.
				if(orInstallationNodeContribution.getRGSettings().isSetTCPStart()){
					ArrayList<String> writerList = URCapAPIHolder.getInstance().getAPI().getInstallationNode(IORInstallationNodeContribution.class).printTCPString(false, orInstallationNodeContribution.getRGSettings());
					for (String line : writerList) {
						secondaryProgram(line);
					}
				}
				
				System.out.println("tcp sring send " + System.currentTimeMillis() + " hash: " + hashCode());
				
				// Gives HWServer up to 14.25 s to read its status messages; an interrupt here
				// clears error, so the retry loop ends.
				try { 
					hwServer.join(14250);
					System.out.println("HW server joined " + System.currentTimeMillis() + " hash: " + hashCode());
				}catch(InterruptedException ex) {
					System.out.println("gripper handler interrupted before init");
					Thread.currentThread().interrupt();
					error = ERROR.NONE;
					running = false;
				}
			}
			while(error == ERROR.CONTROLLER_INTERRUP_ERROR);
		
			
			// short pause before evaluating the init result
			try {
				Thread.sleep(64);
			} catch(InterruptedException ex) {
				running=false;
				Thread.currentThread().interrupt();
			}

			
			// GREEN means the last status HWServer saw was READY. Firmware below the minimum, or a
			// model ID other than orModelIdExpected, opens a dialog on its own thread so this
			// handler does not block; otherwise trigIsDefined is called on the last added node.
			if(LED.GREEN == statusLED){
				gripperStatus = GripperStatus.GRIPPER_READY;
				if(firmwareVersionTooLow()) {
					new Thread(){
						public void run(){
							final IORDialogCreator dialog = orDialogCreatorFactory.getObject();
							dialog.createFirmwareDialog();
						}
					}.start();
					
				} else if(firmwareDoesNotMatchURCAP()) {
					new Thread(){
						public void run(){
							final IORDialogCreator dialog = orDialogCreatorFactory.getObject();
							dialog.createGripperTypeDialog();
						}
					}.start();
					
	
				} else {
					if(orInstallationNodeContribution.getLastAddedRGNode() != null)
					{
						orInstallationNodeContribution.getLastAddedRGNode().trigIsDefined();
					}
				}
			}
			else{
				// Without READY the handler never enters its command loop and leaves the gripper
				// marked off for the supervisor to retry.
				System.out.println("gripper init failed " + System.currentTimeMillis() + " hash: " + hashCode());
				gripperStatus = GripperStatus.GRIPPER_OFF;
				running = false; 
			}
			
        	System.out.println("gripper handler started");
			// then initialize non blocking loop for commanding the gripper 
			while(running) {
				
				switch(gripperStatus)
				{
					case GRIPPER_READY:
						statusLED = LED.GREEN;
						
						// For a queued action, the packet is built from the fields gripper_action
						// stored and the command program is sent. The loop then polls every 8 ms
						// while the ready input stays high, giving up after 126 polls (about 1 s).
						// Without this wait the BUSY case would still see the old ready level and
						// return to READY at once.
						if(action_flag) {
							statusLED = LED.ORANGE;
							gripperStatus = GripperStatus.GRIPPER_BUSY;
							// transform vars to a data packet
							int dataValue = calcExecuteCommandValue(width, force, slave, interrupt_able);
							// program the gripper 
							programGripperAction(dataValue, depthCompensate);
							
							int timeout = 0;
							while(rgReady()){
								try {
									Thread.sleep(8);
								} catch(InterruptedException ex) {
									running=false;
									Thread.currentThread().interrupt();
								}
								if(timeout > 125)
								{
									System.out.println("Controller timeout");
									break;
								}
								timeout ++;
							}
							System.out.println("wait time:" + timeout*8);
						
							break;
						}
						
						
						// check status of digital inputs for gripper driver events
						// based on the latter decide if the current status is ok or change it
						// to busy
						
						if(rgReady()==false)
						{
							statusLED = LED.ORANGE;
							gripperStatus = GripperStatus.GRIPPER_BUSY;
						}
						
						// Both branches keep the tool at 24 V; only when the controller is not in
						// CONTROLLER_READY are the master and slave grip flags refreshed.
						if(ControllerStatus.CONTROLLER_READY == controllerStatus)
						{
							powerGripperON();
						}
						else
						{

							powerGripperON();
							
							gripperListen.gripDetect();
							masterGripDetected = gripperListen.getMasterGrip();
							slaveGripDetected = gripperListen.getSlaveGrip();
						}	
						
						
					break;

					case GRIPPER_BUSY:
				
						// Finishes when ready returns or a stop was requested, and a stop also
						// raises the stop output. Both flags are cleared together, so a stop drops
						// any queued action.
						if(rgReady() || stop_flag) {
							if(stop_flag) {
								stopRG();
							}
							action_flag = false;
							stop_flag = false;
							statusLED = LED.GREEN;
							gripperStatus = GripperStatus.GRIPPER_READY;
						}
						
						// Orange is set even on the transition; the READY case sets green on the
						// next pass.
						statusLED = LED.ORANGE;
					break;
				}
				
				// A miss is checked with five more readings 50 ms apart. Only if all five miss is
				// the gripper marked lost: the loop ends, the last node is told, and the robot is
				// stopped.
				if(gripperSeemsPresent() == false)
				{
					boolean gripperPresent = false;
					for(int ii = 0; ii<5; ii++)
					{
						gripperPresent = gripperPresent || gripperSeemsPresent();
						try {
							 Thread.sleep(50);
						} catch(InterruptedException ex) {
							running = false;
							Thread.currentThread().interrupt();
						}
					}
					
					if(false == gripperPresent) {
						gripperStatus = GripperStatus.GRIPPER_OFF;
						statusLED = LED.GRAY;
						running = false;
						
						if(orInstallationNodeContribution.getLastAddedRGNode() != null)
						{
							orInstallationNodeContribution.getLastAddedRGNode().trigIsDefined();
						}
						haltRobot();
						System.out.println("gripper handler lost connection detected");
					}
				}
				else
				{
					// track the grip direction from changes of the analog input voltage
					AnalogIO toolAnalogIn2 = (AnalogIO)  URCapAPIHolder.getInstance().getAPI().getIOs().getIOs(IOFilterFactory.toolFilter()).toArray()[0];
					double voltage = toolAnalogIn2.getValue();
					
					// Changes of 0.03 or less are ignored and do not move lastVoltage, so slow
					// drift adds up until it crosses the step; e.g. 1.00, 1.02, 1.04 sets
					// TOWARDS_OPEN at 1.04. Rising voltage means TOWARDS_OPEN and falling means
					// TOWARDS_CLOSE.
					double voltageDiff = voltage-lastVoltage;
					
					if(lastVoltage < -100) {
						lastVoltage = voltage;
					} else if(Math.abs(voltageDiff) > 0.03){
						lastVoltage = voltage;
						if(voltageDiff > 0) {
							gripDirection = GripDirection.TOWARDS_OPEN;
						} else {
							gripDirection = GripDirection.TOWARDS_CLOSE;
						}
					}
				}
				try {
					// wait releases the monitor for up to 49 ms; a notify from gripper_action ends
					// it early, so a new action is seen quickly.
					wait(49);
				} catch(InterruptedException ex) {
				     running = false;
				}
				
			}
			

			// Tool power is cut on exit only while the controller is not marked off.
			if(ControllerStatus.CONTROLLER_OFF != controllerStatus)
			{
				powerGripperOFF();
				System.out.println("gripper off");
			}
			
			System.out.println("gripper handler closed");
		}
	}
	
	// thread block for accepting sate feedback from gripper handler
	private class HWServer extends Thread {
		
		/**
		 * Serves one connection per instance. listener is also read by kill, which closes it to
		 * break a blocked accept.
		 */
		private Socket socket;
		private ServerSocket listener;
		private DataInputStream input;
    	private InitStatus initstatus = InitStatus.OFF;

    	

		public void run(){
		        try {
		        	
		        	InetAddress addr = InetAddress.getByName("127.0.0.1");
		        	if(listener == null)
		        	{
		        		// Binds loopback only, with a backlog of 1 on a fixed port; the listener
		        		// is closed right after accept, so the next HWServer can bind the same
		        		// port.
		        		listener = new ServerSocket(55321, 1, addr); 
		        	}
		        	else
		        	{
		        		listener.close();
		        		listener = new ServerSocket(55321, 1, addr);
		        	}
		            
		        	System.out.println("HW listening for client ");
		    	    input = null;
		    		   
		    		   socket = listener.accept();
		    		   listener.close();
		    		   
		    		   // Each read waits at most 14.75 s; a timeout arrives as an IOException in
		    		   // readRGInitStatus, which returns DONE and ends the loop.
		    		   socket.setSoTimeout(14750);
					   System.out.println("HW accepting client");
					   input = new DataInputStream(socket.getInputStream());
		    		
		        		do {
		    				initstatus = readRGInitStatus();
		    		
		    				if(initstatus != null)
		    				{
		    					// OFF and NO_CONNECTION record an error and a gray LED, POWER_UP
		    					// shows red while waiting, and READY clears the error and shows
		    					// green; DONE leaves both as they are.
		    					switch(initstatus){
		    					case OFF:
		    							error = ERROR.NO_RESPONSE;
				    					statusLED = LED.GRAY;
		    					break;
		    					case NO_CONNECTION:
		    						error = ERROR.NO_CONNECTION;
		    						statusLED = LED.GRAY;
		    						break;
		    					case POWER_UP:
		    						statusLED = LED.RED;
		    						break;
		    					case READY:
		    						error = ERROR.NONE;
		    						statusLED = LED.GREEN;
		    						break;
		    						
		    					}
		    					System.out.println(initstatus.toString() + " " + System.currentTimeMillis() + " hash: " + hashCode());
		    				}
		    				else
		    				{
		    					// A null status marks the controller-interrupt error, which makes
		    					// GripperHandler rerun its init sequence, and forces DONE to leave
		    					// this loop.
		    					System.out.println("status read interrupted " + System.currentTimeMillis() + " hash: " + hashCode());
		    					error = ERROR.CONTROLLER_INTERRUP_ERROR;
		    					statusLED = LED.GRAY;
		    					initstatus = InitStatus.DONE;
		    				}
		        		} while(initstatus != InitStatus.DONE);
		    	    
		    	    input.close();
		    	    socket.close();
		    	    


		        } catch (IOException ex) {
		        	// A bind, accept or close failure only logs, and the handler then judges init
		        	// by whatever statusLED already holds.
		        	System.out.println("On Robot HW server failed to start:");
		        	ex.printStackTrace();
		        }
		}
		
		/**
		 * Each read of up to 1000 bytes is taken as one message and compared exactly with the four
		 * keywords. Text longer than 27 characters is parsed as hardware info; every other outcome
		 * returns DONE.
		 */
		private synchronized InitStatus readRGInitStatus() {
		        byte[] messageByte = new byte[1000];
		        int bytesRead = 0;
		        String messageString = "";
		        // Without a stream it sleeps 5 s and returns null, which the caller counts as an
		        // interrupted read.
		        if(input == null) {
		        	System.out.println("input stream == null" );
		        	try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
		        	return null;
		        }
		        try {
		            bytesRead = input.read(messageByte);
		        } catch (IOException ex) {
		        		System.out.println("IOException");
		        		System.out.println(ex.toString());
					return InitStatus.DONE;
		        }
		        if (bytesRead < 0) {
		        		System.out.println("Controller seems to be cut off !!");
		        		return null;
		        }
		        messageString += new String(messageByte, 0, bytesRead);
		        System.out.println("Status message: " + messageString);

    			if(messageString.equals("OFF"))
    			{
    				return InitStatus.OFF;
    			}
    			else if(messageString.equals("POWER_UP"))
    			{
    				return InitStatus.POWER_UP;
    			}
    			else if(messageString.equals("READY"))
    			{
    				return InitStatus.READY;
    			}
    			else if(messageString.equals("NO_CONNECTION"))
    			{
    				return InitStatus.NO_CONNECTION;
    			}
    			else if(messageString.length() > 27)
    			{
					readHWInfo(messageString);
					
					
    			}
    			

        		return InitStatus.DONE;
		}
	}

	
	/**
	 * Static socket helpers shared by every instance; connect and disconnect open and close them.
	 */
	private static OnRobotSocket control = new OnRobotSocket();
	private static OnRobotSocket dash = new OnRobotSocket();
	
	

	/**
	 * volatile because the supervisor loop, GripperHandler and callers of gripper_action read and
	 * write it from different threads.
	 */
	private static volatile GripperStatus gripperStatus = GripperStatus.GRIPPER_OFF;
	private static ControllerStatus controllerStatus = ControllerStatus.CONTROLLER_OFF;

	/**
	 * Copied at the end of each supervisor pass.
	 */
	private static volatile GripperStatus lastGripperStatus = GripperStatus.GRIPPER_OFF;
	private static ControllerStatus lastControllerStatus = ControllerStatus.CONTROLLER_OFF;

	/**
	 * width through depthCompensate are written by gripper_action before it sets action_flag, and
	 * read by the handler loop when it sees the flag.
	 */
	private int width;

	private int force;
	private boolean slave;
	private boolean interrupt_able;
	private boolean depthCompensate;
	/**
	 * Set by gripper_action and cleared when the busy phase ends; the supervisor skips its
	 * hardware stop while it is set.
	 */
	private boolean action_flag = false;
	
	@Override
	public boolean isAction_flag() {
		return action_flag;
	}

	/**
	 * Set by stop_gripper_action and acted on only in the BUSY case.
	 */
	private boolean stop_flag = false;

	/**
	 * Filled from the hardware info message. versionHW and versionFW feed the firmware minimum
	 * check, and the model ID feeds the model check.
	 */
	private int versionHW;
	private int versionFW;
	private int versionRev;
	private int dateFW;
	private int onrobotModelID;
	private int runningNumber;
	private int dateProduction;
	
	// Static like the statuses: the update runs on the handler that was current when it began, and
	// the progress dialog reads the one that replaced it.
	private static volatile int updateProgress;

	private void connect() throws InterruptedException {
			dash.connectDash(29999);
			control.connectController(30002);
	}

	private void disconnect() {
		control.disconnectControl();
		dash.disconnectControl();
	}

	/**
	 * Takes the text between the first '[' and the first ']' as comma-separated integers. A first
	 * value of 128 or more marks the extended format: subtracting 128 gives the hardware version,
	 * and byte pairs form 16-bit values as high*256+low, e.g. 31 and 64 give 8000. Below 128 the
	 * version is reported only as older than 1.4.
	 */
	private void readHWInfo(String str) {

		int[] data = new int[20];
		int index;
		int str_index0;
		int str_index1;
		String str_sub;
		String str_sub1;
		
		index = 0;
		str_index0 = str.indexOf('[');
		str_index1 = str.indexOf(']');
		str_sub = str.substring(str_index0+1, str_index1);
		
		do {
			str_sub1 = str_sub.substring(0, str_sub.indexOf(','));
			data[index] = Integer.parseInt(str_sub1);
			
			str_sub = str_sub.substring(str_sub.indexOf(',')+1);
			index++;
		}while(index < 20 && str_sub.contains(",")); 
			
		str_sub1 = str_sub;
		data[index] = Integer.parseInt(str_sub1);
		
		if(data[0] >= 128){
			// we have valid data
			versionHW = data[0]-128;
			versionFW = data[1];
			versionRev = data[2];
			dateFW = (data[3]<<8) + data[4];
			onrobotModelID = data[5];
			runningNumber = (data[6]<<8) + data[7];
			dateProduction = (data[8]<<8) + data[9];
			
			version = new String("" + versionHW + "." + versionFW + "." + versionRev + " (" + shortDate2String(dateFW) + ")");
			
			// 65535 in either 16-bit field leaves the serial number empty.
			if((runningNumber != 65535) & (dateProduction != 65535) ){
				
				serialNumber = runningNumber2SNString(runningNumber, dateProduction, onrobotModelID);
			} else
			{
				serialNumber = new String("");
			}
			
		} else {
			version = new String("<1.4");
			serialNumber = new String("");
		}
		
	}
		
	/**
	 * Wraps the bundled startup script in a def prog() block and writes it as one program.
	 */
	private void programGripperStartup() {
		StringBuilder sb = new StringBuilder();
		sb.append("def prog():\n");
		scriptProcessor.readScriptToStringBuilder("/scripts/primary.script", true, true, sb);
		sb.append("end\n");
		OnRobotSocket.writeBytes(sb.toString());
	}

	private void programGripperAction(int code, boolean depthCompensate) {
		StringBuilder sb = new StringBuilder();
		sb.append("def prog():\n");
		scriptProcessor.readScriptToStringBuilder("/scripts/cmd_writer.script", false, true, sb);
		// The packet from calcExecuteCommandValue goes to bit() at the first indent level.
		sb.append(TAB1).append("bit("+code+")\n");
		// With depth compensation, the included wait script is followed by servoj lines at the
		// second indent, and the TAB1 end closes the block that the included text leaves open.
		// Lookahead and gain come from the settings; with the lag warning on, a non-blocking popup
		// fires whenever the target pose is farther from the actual pose than the threshold.
		if(depthCompensate) {
			scriptProcessor.readScriptToStringBuilder(compWaitWriterScriptPath, true, true, sb);
			
			sb.append(TAB2).append("servoj(get_inverse_kin(target_pose),0,0,0.008,").append(orInstallationNodeContribution.getRGSettings().getCompLookahedTime()).append(",").append(orInstallationNodeContribution.getRGSettings().getCompGain()).append(")\n");
		
			if(orInstallationNodeContribution.getRGSettings().isCompLagWarning()) {
				sb.append(TAB2).append("if point_dist(target_pose, get_forward_kin()) > ").append(orInstallationNodeContribution.getRGSettings().getCompLagThr()).append(":\n");
				sb.append(TAB2).append("popup(\"Lower grasping force or max width\",title=\"RG-lag threshold exceeded\", warning=False, error=False, blocking=False)\n");
				sb.append(TAB2).append("end\n");
			}
			
			sb.append(TAB1).append("end\n");
			// Soft stop keeps servoing to the same target until the TCP speed norm drops to 0.001
			// or below.
			if(orInstallationNodeContribution.getRGSettings().isCompSoftStop()) {
				sb.append(TAB1).append("nspeed = norm(get_actual_tcp_speed())\n");
				sb.append(TAB1).append("while nspeed > 0.001:\n");
				sb.append(TAB2).append("servoj(get_inverse_kin(target_pose),0,0,0.008,").append(orInstallationNodeContribution.getRGSettings().getCompLookahedTime()).append(",").append(orInstallationNodeContribution.getRGSettings().getCompGain()).append(")\n");
				sb.append(TAB2).append("nspeed = norm(get_actual_tcp_speed())\n");
				sb.append(TAB1).append("end\n");
			}
			
		}
		sb.append("end\n");
		OnRobotSocket.writeBytes(sb.toString());
		System.out.println(sb.toString());
	}
	
	/**
	 * Tool voltage levels: 0 V off, 24 V for the handler loop, and 12 V while the supervisor
	 * probes for a gripper.
	 */
	private void powerGripperOFF() {
		secondaryProgram("set_tool_voltage(0)");
	}

	private void powerGripperON() {
		secondaryProgram("set_tool_voltage(24)");
	}
	
	private void powerGripperLow() {
		secondaryProgram("set_tool_voltage(12)");
	}

	/**
	 * Sent on the dashboard connection when the handler finds the gripper lost.
	 */
	private void haltRobot() {
				OnRobotSocket.writeDash("stop\n");
	}
	@Override
	public void secondaryProgram(String str) {
			String s="";
			s = "sec prog():\n";
			s += "\t";
			s += str;
			s += "\n";
			s += "end\n";
			
			OnRobotSocket.writeBytes(s);
	}
	
	@Override
	public void primaryProgram(ArrayList<String> program) {
			String s="";

			s = "def prog():\n";
			for (String line : program) {
				s += "\t" + line + "\n";
			}
			s += "end\n";
			OnRobotSocket.writeBytes(s);
		
	}

	@Override
	public boolean gripper_action(int width, int force, boolean slave, boolean interruptable, boolean depthCompensate) {
		System.out.println("gripper action");
		if(GripperStatus.GRIPPER_READY!=gripperStatus)
		{
			return false; 
		}
		
		if(ControllerStatus.CONTROLLER_READY!=controllerStatus)
		{
			return false;
		}
		
		this.width = width;
		this.force = force;
		this.slave = slave;
		this.depthCompensate = depthCompensate;
		this.interrupt_able = interruptable;
		
		action_flag = true;//only after controller is ready
		synchronized(gripperHandler)
		{
			gripperHandler.notify();
		}
		
		return true;
	}

	@Override
	public boolean stop_gripper_action() {
		// Accepted only while the gripper is BUSY.
		if(GripperStatus.GRIPPER_BUSY!=gripperStatus)
		{
			System.out.println("gripper status: " + gripperStatus.toString());
			return false;
		}
		
		stop_flag = true;//only after controller is ready
		
		// Any IllegalMonitorStateException from notify is ignored; the handler loop reads
		// stop_flag on its next pass whether or not the notify takes effect.
		try {
				gripperHandler.notify();
		} catch(IllegalMonitorStateException ex) {
		}
		

		return true;
	}

	@Override
	public void run() {
		boolean running = true;
		try {
			connect();
		} catch (InterruptedException e) {
			running=false;
				Thread.currentThread().interrupt();
				System.out.println("CONNECTING WAS INTERRUPTED: ");
		}
		System.out.println("Connecting is done  " + controllerStatus.toString());

		System.out.println("HW SERVER: "+ hwServer);

			// Starts from CONTROLLER_OFF, so the first pass probes the controller.
			controllerStatus = ControllerStatus.CONTROLLER_OFF;
			while(running)
		   {
				switch(controllerStatus)
				{
					case CONTROLLER_OFF:
					{
						statusLED = LED.GRAY;
						try {
							// A controller reporting ready moves to ON and sets the tool to 12 V;
							// any exception from the probe reopens the connections.
							if(OnRobotSocket.controllerReady()){
								controllerStatus = ControllerStatus.CONTROLLER_ON;
								powerGripperLow();
								
							}
						} catch(Exception e) {
							dashReconnect();
						}
						
						break;
					}
					case CONTROLLER_ON:
					{
						// With no program running the controller counts as READY, and the gripper
						// is stopped in hardware unless an action is pending.
						if(OnRobotSocket.controllerNotRunning())
						{
							if(!isAction_flag())
							{
								stopRG();//hardware stop
							}
							controllerStatus = ControllerStatus.CONTROLLER_READY;
						}
						
						try {
							  Thread.sleep(50);
						} catch(InterruptedException ex) {
						    running=false;
						   
							Thread.currentThread().interrupt();
						}
						
						try {
							// Losing the controller tears everything down: statuses go to off, the
							// tool to 12 V, and the handler and HWServer are each interrupted and
							// given up to 5 s before their references are dropped.
							if(!OnRobotSocket.controllerReady())
							{
								controllerStatus = ControllerStatus.CONTROLLER_OFF;
								gripperStatus = GripperStatus.GRIPPER_OFF;
								powerGripperLow();
								if(gripperHandler != null) {
									gripperHandler.interrupt();
									gripperHandler.join(5000);
								}
								gripperHandler = null;
								if(hwServer != null) {
									hwServer.interrupt();
									hwServer.join(5000);
								}
								hwServer = null;
							}
						} catch(Exception e) {
							dashReconnect();
						}
						break;
					}
					case CONTROLLER_READY:
					{
						switch(gripperStatus)
						{
						// At 12 V the tool inputs are checked after 100 ms. If a gripper is seen
						// and there is no handler, a new one starts at priority 7 and this loop
						// sleeps 14 s while it initializes. A handler left from a lost gripper is
						// dropped so the next pass starts a fresh one; with no gripper, tool power
						// stays off for 800 ms.
						case GRIPPER_OFF:
							powerGripperLow();
							
							try {
								Thread.sleep(100);
							} catch(InterruptedException ex) {
							   running=false;
								Thread.currentThread().interrupt();
							}
							System.out.println("low power set");

							if(true == gripperSeemsPresent())
							{
								System.out.println("gripper seems present");
								if(gripperHandler == null)
								{
									try {
										Thread.sleep(100);
									} catch(InterruptedException ex) {
									   running=false;
										Thread.currentThread().interrupt();
									}
									
								
									
									gripperHandler = new GripperHandler();
									gripperHandler.setPriority(7);
									gripperHandler.start();

									System.out.println("gripper reconnect !!");
									
									try {
									// give the HWServer time to get a response
										Thread.sleep(14000);
									} catch(InterruptedException ex) {
									   running=false;
										Thread.currentThread().interrupt();
									}
								}
								else
								{
									gripperHandler = null;
								}
							}
							else
							{
								System.out.println("gr H = null");
								gripperHandler = null;
								
								powerGripperOFF();
								try {
									Thread.sleep(800);
								} catch(InterruptedException ex) {
								   running=false;
									Thread.currentThread().interrupt();
								}

							}
							
							break;
						default:
							break;
						}

						try {
							if(!OnRobotSocket.controllerReady())
							{
								controllerStatus = ControllerStatus.CONTROLLER_OFF;
								gripperStatus = GripperStatus.GRIPPER_OFF;
								powerGripperLow();
								if(gripperHandler != null) {
									gripperHandler.interrupt();
									gripperHandler.join(5000);
								}
								gripperHandler = null;
								if(hwServer != null) {
									hwServer.interrupt();
									hwServer.join(5000);
								}
								hwServer = null;
							}
						} catch(Exception e) {
							dashReconnect();
						}
						
						try {
							Thread.sleep(50);
						} catch(InterruptedException ex) {
						   running=false;
							Thread.currentThread().interrupt();
						}

						// A running program moves the state back to ON.
						if(!OnRobotSocket.controllerNotRunning())
						{
						
							controllerStatus = ControllerStatus.CONTROLLER_ON;
						}
						
						break;
					}
					
				}

				if( !controllerStatus.equals( lastControllerStatus ) ) {
				}
				if( !gripperStatus.equals( lastGripperStatus ) ) {
				}
				// The previous statuses are recorded every pass, whether or not they changed.
				lastGripperStatus = gripperStatus;
				lastControllerStatus = controllerStatus;

				
				// An interrupt during this sleep clears running and ends the loop.
				try {
					Thread.sleep(150);
				} catch(InterruptedException ex) {
				   running=false;
					
				}
				
			}

			System.out.println("thread is terminated");
		// On exit the handler gets up to 6 s to stop before both sockets close.
		if(gripperHandler != null){
			gripperHandler.interrupt();
			try {
				    gripperHandler.join(6000); 
				} catch(InterruptedException ex) {
					System.out.println("gripper Interrupted before joined");
				}
		}
			
			
			disconnect();
			
			// CONTROLLER_INIT marks a supervisor that has exited.
			controllerStatus = ControllerStatus.CONTROLLER_INIT;
			gripperStatus = GripperStatus.GRIPPER_OFF;
	}
	
	/**
	 * Combines versions as HW*10+FW and ignores the revision; e.g. 1.4 gives 14 and is too low,
	 * while 1.5 gives 15 and passes. Before any hardware info arrives both are 0, which counts as
	 * too low.
	 */
	private boolean firmwareVersionTooLow() {
		return (versionHW*10 + versionFW < 15);
	}
	
	private boolean firmwareDoesNotMatchURCAP() {
		return onrobotModelID != orModelIdExpected;
	}
	
	@Override
	public void updateFW() {
		orInstallationNodeContribution.enableHW(false);
		try {
			connect();
		} catch (InterruptedException e) {
			System.out.println("?");
		}
		UpdateServer server = new UpdateServer();
		server.setPriority(7);
		server.start();

		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		
		sendUpdateScript();
			
		disconnect();
		
		try {	
			server.join(45*60*1000);
		} catch (InterruptedException e) {
			System.out.println("gripper handler interrupted before init");
			Thread.currentThread().interrupt();
		}
		
		orInstallationNodeContribution.enableHW(true);
	}
	
	/**
	 * Reads the firmware script from Activator.FIRMWARE_URL and wraps it in def prog(); a failure
	 * to open the stream is rethrown as a RuntimeException.
	 */
	private void sendUpdateScript() {
		InputStream fis;
		try {
			fis = Activator.FIRMWARE_URL.openStream();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("def prog():\n");
		scriptProcessor.readInputStreamScriptToStringBuilder(fis, false, true, sb);
		sb.append("end\n");
		OnRobotSocket.writeBytes(sb.toString());
	}

	private class UpdateServer extends Thread {
		/**
		 * Listens once on its own loopback port, separate from HWServer's, so an update does not
		 * clash with an init listener.
		 */
		private Socket socket;
		private ServerSocket listener;
		private DataInputStream input;

		@Override
		public synchronized void run() {
			try {
				InetAddress addr = InetAddress.getByName("127.0.0.1");
		        listener = new ServerSocket(55322, 1, addr);
		        // Waits no longer than updateFW does, and frees the port even when no script connects.
		        listener.setSoTimeout(45*60*1000);
		        try {
		        	socket = listener.accept();
		        } finally {
		        	listener.close();
		        }
		        socket.setSoTimeout(60000);
		        input = new DataInputStream(socket.getInputStream());

		        // The loop ends at DONE, which readProgress also reports on read errors, timeouts
		        // and end of stream; READY is only logged. Progress values are truncated, e.g.
		        // 42.7 becomes 42.
		        ProgressClass progress = new ProgressClass();
		        do {
			        progress = readProgress();
		        	if(progress != null){
			        	switch(progress.status){
			        	case IN_PROGRESS:
								updateProgress = (int)progress.value;
	    						System.out.println("progress " + updateProgress);
								break;
							default:
								break;
			        	}
	    				System.out.println(progress.status.toString());
			        }

		        } while(progress.status != UpdateStatus.DONE);
		        input.close();
		        socket.close();

				try {
						Thread.sleep(200);
					} catch(InterruptedException ex) {
						System.out.println("gripper init end waitwas interrupted:");
						ex.printStackTrace();
						Thread.currentThread().interrupt();
					}
				

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		private class ProgressClass {
			private float value;
			private UpdateStatus status = UpdateStatus.DONE;
		}

		/**
		 * Like the init reader, it takes one read as one message. The default status is DONE, so
		 * every failed read ends the caller's loop.
		 */
		private synchronized ProgressClass readProgress() {
		        byte[] messageByte = new byte[1000];
		        int bytesRead = 0;
		        String messageString = "";

		        ProgressClass returnValue = new ProgressClass();

		        try {
		            bytesRead = input.read(messageByte);
		        } catch (IOException ex) {
		        	return returnValue;
		        }
		        if (bytesRead < 0) {
		        	return returnValue;
		        }
		        messageString += new String(messageByte, 0, bytesRead);
		        System.out.println("Status message: " + messageString);

			if(messageString.equals("DONE")) {
				returnValue.status = UpdateStatus.DONE;
			} else if(messageString.equals("READY")){
				returnValue.status = UpdateStatus.READY;
			} else {
				returnValue.status = UpdateStatus.IN_PROGRESS;
				returnValue.value = Float.parseFloat(messageString);
			}

			return returnValue;
		}
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public String getSerialNumber() {
		return serialNumber;
	}
	
	@Override
	public int getUpdateProgress() {
		return updateProgress;
	}
	
	@Override
	public void setUpdateProgress(int updateProgress) {
		// Writes the static field, so the value is shared by every instance.
		this.updateProgress = updateProgress;
	}

	@Override
	public ControllerStatus getControllerStatus() {
		return controllerStatus;
	}
	
	@Override
	public GripDirection getGripDirection() {
		return gripDirection;
	}

	@Override
	public void clearGripDirection() {
		// Restores the sentinel, so the next handler sample becomes the baseline instead of being
		// compared with an old voltage.
		lastVoltage = -1000;
		gripDirection = GripDirection.NOT_AVAILABLE;
	}

	@Override
	public void setRgSettings(IRGSettings rgSettings) {
		this.rgSettings = rgSettings;
	}

	@Override
	public void setIORInstallationNodeContribution(
			IORInstallationNodeContribution iORInstallationNodeContribution) {
		this.orInstallationNodeContribution = iORInstallationNodeContribution;
	}

	public void setOrDialogCreatorFactory(ObjectFactory<IORDialogCreator> orDialogCreatorFactory) {
		this.orDialogCreatorFactory = orDialogCreatorFactory;
	}
	
	public void setGripperListen(IGripperListen gripperListen) {
		this.gripperListen = gripperListen;
	}
	public void setEncode_force_divide(int encode_force_divide) {
		this.encode_force_divide = encode_force_divide;
	}
	public void setEncode_force_factor(int encode_force_factor) {
		this.encode_force_factor = encode_force_factor;
	}

	@Override
	public void kill() throws InterruptedException {

		// The listener is closed first, so a blocked accept in HWServer throws, since an interrupt
		// alone does not unblock accept. Both joins then wait without a time limit.
		if(hwServer != null)
		{
			System.out.println("stopping HW server");
			if(hwServer.listener != null)
			{
				System.out.println("closing listener");
				try {
					hwServer.listener.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			
			hwServer.interrupt();
			hwServer.join();
			
		}
		
		System.out.println("stopping gripper handler");
		
		if(gripperHandler != null)
		{
			gripperHandler.interrupt();
			gripperHandler.join();
		}

	}


	public void setOrModelIdExpected(int orModelIdExpected) {
		this.orModelIdExpected = orModelIdExpected;
	}

	public void setScriptProcessor(ScriptProcessor scriptProcessor) {
		this.scriptProcessor = scriptProcessor;
	}

}
