/*
 * Builds and shows the modal Swing dialogs for the gripper: an about dialog with version and
 * serial data, a live hardware status dialog with an enable checkbox, and warnings for low
 * firmware or a wrong gripper type. The firmware update runs as a chain: the firmware warning or
 * the about dialog's update button opens the confirm dialog, whose continue button opens the
 * progress dialog, which runs the update on a worker thread. Collaborators arrive through the
 * setters and must be set before any create method is called, since every dialog reads
 * translations, the installation contribution or the control box layout. The dialog references are
 * static, so all instances share them.
 */
package obtaVex;

import com.valrovio.model.controlbox.ControlBox;
import com.valrovio.model.controlbox.layout.ControlBoxLayout;
import com.ur.urcap.onrobot.impl.Activator;
import com.ur.urcap.onrobot.impl.CurrentORInstallationNodeContributionHolder;
import com.ur.urcap.onrobot.impl.language.LanguageHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import ixvaTec.IHardwareHandler;

public class ORDialogCreator implements IORDialogCreator  {
	
	/**
	 * Shared by the about and status dialogs; each call replaces the previous reference with a new
	 * dialog.
	 */
	static JDialog dialogToBeShown;
	/**
	 * Appears only inside the text of the firmware warning message; no version comparison is made
	 * in this class.
	 */
	@SuppressWarnings("deprecation")
	private final String min_fw_ver = new String("1.5.0");
	
	private  LanguageHandler languageHandler;
	
	/**
	 * Translation key and fallback text for the second sentence of the wrong-type message; both
	 * must be set before createGripperTypeDialog runs.
	 */
	private  String gripperWrongTypePart2NotRGx;
	private  String thisURCapOnlyWorksGripperOfTypeRGx;
	
	private CurrentORInstallationNodeContributionHolder currentORInstallationNodeContributionHolder;
	/**
	 * Resolved again on every call through the holder, so each use reaches whichever installation
	 * contribution is current at that moment.
	 */
	private IHardwareHandler getHardwareHandler() {
		return  currentORInstallationNodeContributionHolder.getCurrentORInstallationNodeContribution().getHardwareHandler();
	}
	
	
	private ControlBox controlBox;
	private ControlBoxLayout controlBoxLayout;
	/**
	 * Fetched once and cached; controlBox must be set before the first call, and replacing it
	 * afterwards has no effect on the cached layout.
	 */
	private synchronized ControlBoxLayout fetchControlBoxLayout(){
		if (controlBoxLayout == null){
			controlBoxLayout = controlBox.getControlBoxLayout();
		}
		return controlBoxLayout;
	}

	
	/**
	 * Reads the cap version, builds a logo row, a text block of version and serial labels with an
	 * update button, and a close row, then shows the dialog modally. This call blocks until the
	 * dialog is hidden.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void createAboutDialog() {
		
		// Get cap version from the version.txt resource
		InputStream fis;		
		// If the resource is absent this stream is null and the Scanner constructor throws; an
		// empty resource makes nextLine throw. Only the first line is used.
		fis = ORDialogCreator.class.getResourceAsStream("/version.txt");
		Scanner inputScanner = new Scanner(fis, "UTF-8");
		String capVersionString = inputScanner.nextLine();
		inputScanner.close();
		
		String title = languageHandler.getTranslation("about", "About");
		CloseButtonAction closeAction = new CloseButtonAction();
		
		dialogToBeShown = new JDialog();
		dialogToBeShown.setModal(true);
		dialogToBeShown.setName("OR.AboutDialog");
		dialogToBeShown.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		
		Image image = null;
		// A read failure is only printed, and image stays null.
		try {
		    image = ImageIO.read(this.getClass().getResource("/images/on-robot-about-logo.png"));
		} catch (IOException e) {
		    System.out.println(e);
		}
			
		
		@SuppressWarnings("serial")
		
		JPanel panel = new JPanel();		

		JPanel panel1 = new JPanel();
		panel1.setPreferredSize(new Dimension(300, 120));
		JPanel panel2 = new JPanel();
		panel2.setPreferredSize(new Dimension(900, 150));
		JPanel panel3 = new JPanel();
		panel3.setPreferredSize(new Dimension(900, 50));

		JButton bigLogo = new JButton();
		bigLogo.setPreferredSize(new Dimension(290, 115));
		bigLogo.setIcon(new ImageIcon(image));
		bigLogo.setOpaque(false);
		bigLogo.setContentAreaFilled(false);
		bigLogo.setBorderPainted(false);
		bigLogo.setBorder(BorderFactory.createEmptyBorder());
		bigLogo.setFocusPainted(false);	
		
		panel.setLayout(new BorderLayout());

		JPanel text = new JPanel();
		// With a null layout, every child needs explicit bounds. Rows start at y=30 and are 35 px
		// apart: 30, 65, 100.
		text.setLayout(null);
		text.setPreferredSize(new Dimension(550, 150));

		JLabel capVersionLabel = new JLabel(languageHandler.getTranslation("capVersionLbl",  "UR Cap version:"));
		JLabel rgFWVersionLabel = new JLabel(languageHandler.getTranslation("rgFWVersionLbl",  "RG firmware version:"));
		JLabel rgSerialNumberLabel = new JLabel(languageHandler.getTranslation("rgSerialNumberLbl",  "RG s/n:"));	
		
		JLabel capVersionValue = new JLabel(capVersionString);
		JLabel rgFWVersionValue = new JLabel(getHardwareHandler().getVersion());
		JLabel rgSerialNumberValue = new JLabel(getHardwareHandler().getSerialNumber());	
		
		// Labels occupy x=30 to 200, so the value column starts at x=200, right where the labels
		// end.
		capVersionLabel.setBounds(30, 30, 170, 30);
		rgFWVersionLabel.setBounds(30, 65, 170, 30);
		rgSerialNumberLabel.setBounds(30, 100, 170, 30);
		
		capVersionValue.setBounds(200, 30, 330, 30);
		rgFWVersionValue.setBounds(200, 65, 130, 30);
		rgSerialNumberValue.setBounds(200, 100, 230, 30);
		
		text.add(capVersionLabel);
		text.add(rgFWVersionLabel);
		text.add(rgSerialNumberLabel);

		text.add(capVersionValue);
		text.add(rgFWVersionValue);
		text.add(rgSerialNumberValue);
		
		
		JButton updateButton = new JButton();
		// The update button sits inside the null-layout text panel, so it relies entirely on the
		// bounds supplied by the control box layout.
		updateButton.setBounds(fetchControlBoxLayout().getUpdateButtonBounds());
		updateButton.setText(languageHandler.getTranslation("updButton",  "Update RG"));
		// Opens the confirm dialog from the event thread. Because that dialog is modal, this
		// handler blocks until it is hidden.
		updateButton.addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent e) {					
				  	System.out.println("Update button pressed!!! :)");
					createUpdateConfirmDialog(); 
			  }
			});
		
		JButton closeButton = new JButton();
		closeButton.setPreferredSize(fetchControlBoxLayout().getCloseButtonDimension());
		closeButton.addActionListener(closeAction);
		closeButton.setText(languageHandler.getTranslation("close", "Close"));
		
		panel1.add(bigLogo);
		panel2.add(text, BorderLayout.WEST);
		text.add(updateButton);
		panel3.add(closeButton);

		panel.add(panel1, BorderLayout.NORTH);
		panel.add(panel2, BorderLayout.CENTER);
		panel.add(panel3, BorderLayout.SOUTH);
	
		
		// pack sizes the dialog from the preferred sizes, then setSize overrides the result. The
		// final dialog is 550 x 400 at screen position (125, 100).
		JPanel panelTotal = JFrameUtils.createDialogContent(title, panel);
		Dimension size = new Dimension();
		size.width = 200;
		size.height = 300;
		panelTotal.setPreferredSize(size);
		dialogToBeShown.setAlwaysOnTop(true);
		dialogToBeShown.getContentPane().add(panelTotal);
		dialogToBeShown.pack();	
		dialogToBeShown.setSize(550,400);				
		dialogToBeShown.setLocation(125, 100);
		dialogToBeShown.setVisible(true);
	}

	@SuppressWarnings("deprecation")
	private final JCheckBox enableRG  = new JCheckBox();
	/**
	 * Static, so the latest dialog of each kind replaces the earlier one for all instances; the
	 * button handlers hide the dialog through these fields.
	 */
	private static JDialog confirmDialog, progressDialog, firmwareDialog, gripperTypeDialog;
	
	/**
	 * Shows the gripper status and LED, kept current by polling threads, along with a checkbox
	 * that writes the enable flag to the installation node. Both threads are interrupted once the
	 * modal dialog closes.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void createHWStatusDialog() {
		
		String title = new String("On Robot Hardware Status");
		CloseButtonAction closeAction = new CloseButtonAction();
		
		dialogToBeShown = new JDialog();
		dialogToBeShown.setModal(true);
		dialogToBeShown.setName("OR.AboutDialog");
		dialogToBeShown.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);			
		
		@SuppressWarnings("serial")
		JPanel panel = new JPanel();		
		
		JPanel panel2 = new JPanel();		
		panel2.setPreferredSize(new Dimension(900, 270));
		JPanel panel3 = new JPanel();
		panel3.setPreferredSize(new Dimension(900, 50));
		
		
		JLabel labelRG = new JLabel("RG");
		// The first status is read synchronously, so the label has text before the poller's first
		// update arrives.
		final JLabel labelStatus = new JLabel(getHardwareHandler().gripperStatusTranslatedString());
		
		// Keeps the status label in sync with the gripper
		Thread statusThread = new Thread(new Runnable() {
		    public void run()
		    {
		        // Polls every 100 ms. The hardware call runs on this thread, so a slow read never
		        // stalls the event thread.
		        while(!Thread.currentThread().isInterrupted()) {
		        	// The label is set on the event dispatch thread.
		        	final String status = getHardwareHandler().gripperStatusTranslatedString();
		        	SwingUtilities.invokeLater(new Runnable() {
		        		public void run() {
		        			labelStatus.setText(status);
		        		}
		        	});
		        	 try {
		 				Thread.sleep(100);
		 			} catch (InterruptedException e) {
		 				// Catching the exception clears the interrupt flag; setting it again lets
		 				// the loop condition see the interrupt and end the thread.
		 				Thread.currentThread().interrupt();
		 			}
		        }
		    }
		});
		statusThread.start();
		
		JLabel labelEnableRG = new JLabel(languageHandler.getTranslation("enableRGLbl",  "Enable RG"));
		
		labelRG.setBounds(30, 30, 50, 30);
		labelStatus.setBounds(130, 30, 130, 30);		
		enableRG.setBounds(280, 30, 24, 30);
		labelEnableRG.setBounds(304, 30, 80, 30);
		JButton ledButton = new JButton();			
		ledButton.setPreferredSize(new Dimension(30, 30));
		ledButton.setOpaque(false);
		ledButton.setContentAreaFilled(false);
		ledButton.setBorderPainted(false);
		ledButton.setBorder(BorderFactory.createEmptyBorder());
		ledButton.setFocusPainted(false);
		ledButton.setBounds(80, 30, 30, 30);		
		// The header view starts the LED thread and returns it, which lets this method interrupt
		// it after the dialog closes.
		Thread ledThread = currentORInstallationNodeContributionHolder.getCurrentORInstallationNodeContribution().getHeaderView().startLEDUpdateThread(ledButton);
		
		panel.setLayout(new BorderLayout());
		
		JPanel text = new JPanel();
		text.setLayout(null);
		text.setPreferredSize(new Dimension(450, 150));
	
		
		text.add(labelRG);
		text.add(labelStatus);
		
		text.add(enableRG);
		text.add(labelEnableRG);
		// The checkbox starts from the saved RG settings, and each click passes the new state to
		// the installation node.
		enableRG.setSelected(currentORInstallationNodeContributionHolder.getCurrentORInstallationNodeContribution().getRGSettings().isEnableRG());
		enableRG.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setEnableRGInstallationNode(enableRG.isSelected());
			}	
		});
		
		text.add(ledButton);
	
		JButton closeButton = new JButton();
		closeButton.setPreferredSize(fetchControlBoxLayout().getCloseButtonDimension());
		closeButton.addActionListener(closeAction);
		closeButton.setText(languageHandler.getTranslation("close", "Close"));
		
		panel2.add(text, BorderLayout.WEST);
		
		panel3.add(closeButton);
		
		panel.add(panel2, BorderLayout.CENTER);
		panel.add(panel3, BorderLayout.SOUTH);
		
		JPanel panelTotal= JFrameUtils.createDialogContent(title, panel);
		Dimension size = new Dimension();
		size.width = 200;
		size.height = 300;
		panelTotal.setPreferredSize(size);
		dialogToBeShown.setAlwaysOnTop(true);
		dialogToBeShown.getContentPane().add(panelTotal);
		dialogToBeShown.pack();				
		dialogToBeShown.setSize(550,400);				
		dialogToBeShown.setLocation(125, 100);
		// Modal, so this returns once the dialog is closed, and its polling threads end.
		dialogToBeShown.setVisible(true);
		statusThread.interrupt();
		ledThread.interrupt();
	}
	
	
	/**
	 * Writes the flag to the current installation contribution. The checkbox uses it, and so do
	 * the cancel and close handlers of the warning dialogs, which pass false.
	 */
	public void setEnableRGInstallationNode(boolean enableRG){
		currentORInstallationNodeContributionHolder.getCurrentORInstallationNodeContribution().setEnableRG(enableRG);
	}
	
	/**
	 * Shows the target version from Activator.FIRMWARE_VERSION. Continue hides this dialog and
	 * opens the progress dialog; cancel only hides it.
	 */
	@SuppressWarnings("deprecation")
	private void createUpdateConfirmDialog() {
		String title = languageHandler.getTranslation("fwUpdateTitle", "Update RG Firmware");		
		JPanel panel = new JPanel();
		confirmDialog = new JDialog();
		confirmDialog.setModal(true);
		confirmDialog.setName("OR.ConfirmDialog");	
		confirmDialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		panel.setLayout(null);
		panel.setPreferredSize(new Dimension(400, 300));	
		
		String fw_ver = Activator.FIRMWARE_VERSION;
		
		JTextArea textLabel = new JTextArea(languageHandler.getTranslation("fwConfirmPart1", "You are about to update the firmware of the RG gripper to version ") + fw_ver + languageHandler.getTranslation("fwConfirmPart2", ". The LED on the RG will flash red during the operation. Please do not disconnect the RG or power off the robot before the update is complete. The update is complete in approximately 30 minutes after continuing."));
		JButton continueButton = new JButton(languageHandler.getTranslation("continue", "Continue"));
		JButton cancelButton = new JButton(languageHandler.getTranslation("cancel", "Cancel"));
		
		textLabel.setBounds(20,20,360,120);
		textLabel.setLineWrap(true);
		textLabel.setWrapStyleWord(true);
		// A null cursor makes the text area use its parent's cursor, and the caret colour matches
		// the background so no caret shows in this read-only-looking message.
		textLabel.setCursor(null);
		Color c = new Color(0.933333f, 0.933333f, 0.933333f, 1.0f);
		textLabel.setCaretColor(c);
		textLabel.setBackground(c);
		textLabel.setCaretPosition(textLabel.getDocument().getLength());
		// Cancel sits on the left at x=40 and continue on the right at x=230, both 120 px wide in
		// a 400 px panel.
		continueButton.setBounds(230,180,120,30);
		cancelButton.setBounds(40,180,120,30);
		
		continueButton.addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent e) {
				  // Hidden first, so that only one modal dialog is on screen while the progress
				  // dialog blocks.
				  confirmDialog.setVisible(false);
				  createProgressUpdateDialog();
			  }
			});
		//if the user clicks "cancel", the dialog is closed
		cancelButton.addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent e) {
				  confirmDialog.setVisible(false);
			  }
			});
		panel.add(textLabel);
		panel.add(continueButton);
		panel.add(cancelButton);
		
		JPanel panelTotal= JFrameUtils.createDialogContent(title, panel);
		confirmDialog.setAlwaysOnTop(true);
		confirmDialog.getContentPane().add(panelTotal);
		confirmDialog.pack();				
		confirmDialog.setSize(400,300);				
		confirmDialog.setLocation(200, 150);
		confirmDialog.setVisible(true);
	}
	
	/**
	 * Builds the dialog hidden, then starts two threads: one runs the update and hides the dialog
	 * when it finishes, and one copies the handler's progress into the bar. Showing the modal
	 * dialog last blocks the caller until the update thread hides it.
	 */
	@SuppressWarnings("deprecation")
	private void createProgressUpdateDialog() {
		
		String title = new String(languageHandler.getTranslation("progressDialogTitle", "RG Firmware update"));
		
		JPanel panel = new JPanel();
		
		
		progressDialog = new JDialog();
		progressDialog.setModal(true);
		progressDialog.setName("OR.AboutDialog");	
		progressDialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);	
		
		final JProgressBar progressBar = new JProgressBar();
		progressBar.setPreferredSize(new Dimension(180, 25));
		
		
		panel.setLayout(new BorderLayout());
	
		panel.add(progressBar, BorderLayout.CENTER);
		

		
		JPanel panelTotal= JFrameUtils.createDialogContent(title, panel);
		Dimension size = new Dimension();
		size.width = 200;
		size.height = 80;
		panelTotal.setPreferredSize(size);
		progressBar.setValue(1);
		progressDialog.setAlwaysOnTop(true);
		progressDialog.getContentPane().add(panelTotal);
		progressDialog.pack();				
		progressDialog.setSize(220,100);				
		progressDialog.setLocation(257, 250);
		// Kept hidden while the threads are created; the update thread's setVisible(false) is the
		// only call here that ends the modal wait.
		progressDialog.setVisible(false);
		
		// Runs the firmware update and hides the dialog when it is done
		Thread updateThread = new Thread(new Runnable() {
		    public void run()
		    {
		    	updateFirmware();	 
		    	progressDialog.setVisible(false);
		    }
		});
		
		updateThread.start();
		
		// Polls the update progress while the dialog is visible
		Thread progressPollThread = new Thread(new Runnable() {
		    public void run()
		    {
		    	// The body runs once before the first visibility check, and the loop continues
		    	// only while the dialog is visible at each check. The bar is therefore refreshed
		    	// about every 100 ms during the update.
		    	do {
		    		progressBar.setValue(getHardwareHandler().getUpdateProgress());			        	 
			 			try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
			        }while(progressDialog.isVisible());
		    	// Resetting the handler's progress keeps a later update from starting with the
		    	// previous run's value.
		    	getHardwareHandler().setUpdateProgress(0);
		    }
		});
		
		progressPollThread.start();
		
		progressDialog.setVisible(true);
				
	}
	
	/**
	 * Runs on the update thread; the progress dialog stays up until this call returns.
	 */
	private void updateFirmware() {
		getHardwareHandler().updateFW();		
	}
	
	/**
	 * Warns that the detected firmware is below min_fw_ver. Continue moves to the update confirm
	 * dialog; cancel hides this dialog and disables the RG in the installation node.
	 */
	@SuppressWarnings({ "deprecation", "null" })
	@Override
	public void createFirmwareDialog() {
		
		String title = new String(languageHandler.getTranslation("fwTooLowTitle", "RG Firmware version too low"));	
		JPanel panel = new JPanel();
		
		firmwareDialog = new JDialog();
		firmwareDialog.setModal(true);
		firmwareDialog.setName("OR.FirmwareDialog");	
		firmwareDialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		panel.setLayout(null);
		panel.setPreferredSize(new Dimension(400, 300));			
		
		JTextArea textLabel = new JTextArea(languageHandler.getTranslation("fwTooLowPart1", "The detected firmware version of the RG gripper is ") + getHardwareHandler().getVersion() + languageHandler.getTranslation("fwTooLowPart2", ". The version required to support this UR Cap functionality is ") + min_fw_ver + languageHandler.getTranslation("fwTooLowPart3", " or above. Click continue to update."));
		JButton continueButton = new JButton(languageHandler.getTranslation("continue", "Continue"));
		JButton cancelButton = new JButton(languageHandler.getTranslation("cancel", "Cancel"));
		
		textLabel.setBounds(20,20,360,120);
		textLabel.setLineWrap(true);
		textLabel.setWrapStyleWord(true);
		textLabel.setCursor(null);
		Color c = new Color(0.933333f, 0.933333f, 0.933333f, 1.0f);
		textLabel.setCaretColor(c);
		textLabel.setBackground(c);
		textLabel.setCaretPosition(textLabel.getDocument().getLength());
		continueButton.setBounds(230,180,120,30);
		cancelButton.setBounds(40,180,120,30);
		
		continueButton.addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent e) {
				  firmwareDialog.setVisible(false);
				  createUpdateConfirmDialog();
			  }
			});
		//if the user clicks "cancel", the dialog is closed and the RG is disabled
		cancelButton.addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent e) {
				  firmwareDialog.setVisible(false);
				  setEnableRGInstallationNode(false);
			  }
			});
		panel.add(textLabel);
		panel.add(continueButton);
		panel.add(cancelButton);
		
		JPanel panelTotal= JFrameUtils.createDialogContent(title, panel);		
		firmwareDialog.setAlwaysOnTop(true);
		firmwareDialog.getContentPane().add(panelTotal);
		firmwareDialog.pack();
		firmwareDialog.setSize(400,300);
		firmwareDialog.setLocation(200, 150);
		firmwareDialog.setVisible(true);
				
	}

	/**
	 * The first sentence comes from a fixed key; the second uses the key and fallback injected
	 * through the two setters. Closing the dialog disables the RG.
	 */
	@SuppressWarnings({ "deprecation", "null" })
	@Override
	public void createGripperTypeDialog() {
		String title = new String(languageHandler.getTranslation("gripperWrongTypeTitle", "Wrong type of gripper!"));	
		JPanel panel = new JPanel();
		

		// A static field reached through this, so it is shared with every other instance.
		this.gripperTypeDialog = new JDialog();
		this.gripperTypeDialog.setModal(true);
		this.gripperTypeDialog.setName("OR.gripperTypeDialog");	
		this.gripperTypeDialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		panel.setLayout(null);
		panel.setPreferredSize(new Dimension(400, 300));			
		
		JTextArea textLabel = new JTextArea(languageHandler.getTranslation("gripperWrongTypePart1", "The detected gripper is a wrong type.") + languageHandler.getTranslation(this.gripperWrongTypePart2NotRGx, this.thisURCapOnlyWorksGripperOfTypeRGx));
		JButton closeButton = new JButton(languageHandler.getTranslation("close", "close"));
		
		textLabel.setBounds(20,20,360,120);
		textLabel.setLineWrap(true);
		textLabel.setWrapStyleWord(true);
		textLabel.setCursor(null);
		Color c = new Color(0.933333f, 0.933333f, 0.933333f, 1.0f);
		textLabel.setCaretColor(c);
		textLabel.setBackground(c);
		textLabel.setCaretPosition(textLabel.getDocument().getLength());
		// A 120 px button at x=140 centres on x=200, the middle of the 400 px panel.
		closeButton.setBounds(140,180,120,30);
		
		//if the user clicks "close", the dialog is closed and the RG is disabled
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ORDialogCreator.this.gripperTypeDialog.setVisible(false);
				setEnableRGInstallationNode(false);
			}
		});
		panel.add(textLabel);
		panel.add(closeButton);
		
		JPanel panelTotal= JFrameUtils.createDialogContent(title, panel);		
		this.gripperTypeDialog.setAlwaysOnTop(true);
		this.gripperTypeDialog.getContentPane().add(panelTotal);
		this.gripperTypeDialog.pack();
		this.gripperTypeDialog.setSize(400,300);
		this.gripperTypeDialog.setLocation(200, 150);
		this.gripperTypeDialog.setVisible(true);
	}

	public void setGripperWrongTypePart2NotRGx(String notRGx) {
		this.gripperWrongTypePart2NotRGx = notRGx;
		
	}
	public void setThisURCapOnlyWorksGripperOfTypeRGx(String relRGx) {
		this.thisURCapOnlyWorksGripperOfTypeRGx = relRGx;
		
	}
	/**
	 * This setter, and the language handler and control box setters, supply the collaborators that
	 * every create method dereferences.
	 */
	public void setCurrentORInstallationNodeContributionHolder(
			CurrentORInstallationNodeContributionHolder currentORInstallationNodeContributionHolder) {
		this.currentORInstallationNodeContributionHolder = currentORInstallationNodeContributionHolder;
		
	}
	public void setLanguageHandler(LanguageHandler languagehandler) {
		this.languageHandler = languagehandler;
		
	}
	/**
	 * Only takes effect before the first fetchControlBoxLayout call, because the layout is cached
	 * after that.
	 */
	public void setControlBox(ControlBox controlBox) {
		this.controlBox = controlBox;
		
	}

}
