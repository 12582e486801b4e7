/*
 * Builds a small undecorated window with a status LED button and a logo button, and keeps the LED
 * icon in step with the hardware handler's status. Pressing either button opens a dialog. The
 * control box and hardware handler must be set before run(), which builds the shared frame, lays
 * out the buttons and starts the LED polling thread; the dialog factory must be set before any
 * button press. setProgramPosition, setInstallPosition and setInactive then move, show or hide
 * that frame, and they throw NullPointerException if run() has not been called. The frame, buttons
 * and images are static, so every instance shares them.
 */
package com.ur.urcap.onrobot.impl.animation;

import com.valrovio.model.controlbox.ControlBox;
import com.valrovio.model.controlbox.layout.ControlBoxLayout;

import java.awt.Color;
import java.awt.Container;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import obtaVex.IORDialogCreator;

import org.springframework.beans.factory.ObjectFactory;

import ixvaTec.IHardwareHandler;
import ixvaTec.LED;

public class HeaderView extends JFrame implements IHeaderView{

	private static final long serialVersionUID = 1L;
	private LedButtonAction ledAction = new LedButtonAction();
	private LogoButtonAction logoAction = new LogoButtonAction();
	private IHardwareHandler hardwareHandler;
	private ObjectFactory<IORDialogCreator> orDialogCreatorFactory;
	private ControlBox controlBox;
	private ControlBoxLayout controlBoxLayout;

	public HeaderView() {
		setTitle("OR Header View");
	}

	public void setHardwareHandler(IHardwareHandler hardwareHandler) {
		this.hardwareHandler = hardwareHandler;
	}

	/**
	 * Fetches the layout from the control box on first use and caches it; the method is
	 * synchronized so that concurrent first calls fetch it only once. Calling it before
	 * setControlBox throws NullPointerException.
	 */
	private synchronized ControlBoxLayout fetchControlBoxLayout() {
		if (this.controlBoxLayout == null) {
			this.controlBoxLayout = this.controlBox.getControlBoxLayout();
		}
		return controlBoxLayout;
	}

	private final class LedButtonAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			System.out.println("LedButtonAction pressed!!! :)");
			// A fresh dialog creator is taken from the factory on each press.
			IORDialogCreator dialog = orDialogCreatorFactory.getObject();
			dialog.createHWStatusDialog();
		}
	}

	private final class LogoButtonAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			System.out.println("LogoButtonAction pressed!!! :)");
			IORDialogCreator dialog = orDialogCreatorFactory.getObject();
			dialog.createAboutDialog();
		}
	}

	/**
	 * Resolves the file name inside the control box's LED folder and loads that path as a
	 * class-path resource. An IOException is rethrown as RuntimeException, and a missing resource
	 * hands ImageIO.read a null URL, which it rejects with IllegalArgumentException.
	 */
	private Image readLed(String ledFile) {
		final File ledFolder = this.controlBox.getLedFolder();
		final File path = new File(ledFolder, ledFile);
		try {
			return ImageIO.read(getClass().getResource(path.getPath()));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public Thread startLEDUpdateThread(final JButton ledToUpdate) {
		try {
			// Because readLed rethrows unchecked, this catch only sees an IOException from reading
			// the logo. A failing LED image propagates out of this method before any thread
			// starts.
			grayLED = readLed("grayLed.png");
			redLED = readLed("redLed.png");
			orangeLED = readLed("orangeLed.png");
			greenLED = readLed("greenLed.png");
			logoImg = ImageIO.read(getClass().getResource("/images/on.png"));
		} catch (IOException e) {
			System.out.println(e);
		}
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// Starting from NONE means the first status other than NONE is always posted to
				// the button, which has no icon until then.
				LED lastLEDStatus = LED.NONE;
				LED currentLEDStatus;
				while (!Thread.currentThread().isInterrupted()) {
					currentLEDStatus = HeaderView.this.hardwareHandler.getStatusLED();
					// Only changes are posted, so an unchanged status costs one poll and no
					// event-dispatch work.
					if (false == (currentLEDStatus.equals(lastLEDStatus))) {
						// Statuses other than the four below leave the icon unchanged but are
						// still recorded as the last status.
						// The icon is set on the event dispatch thread.
						final LED status = currentLEDStatus;
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								switch (status) {
								case GRAY:
									ledToUpdate.setIcon(new ImageIcon(grayLED));
									break;
								case RED:
									ledToUpdate.setIcon(new ImageIcon(redLED));
									break;
								case ORANGE:
									ledToUpdate.setIcon(new ImageIcon(orangeLED));
									break;
								case GREEN:
									ledToUpdate.setIcon(new ImageIcon(greenLED));
									break;
								}
							}
						});
						lastLEDStatus = currentLEDStatus;
					}
					try {
						// Polls every 100 ms until interrupted.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						// Sleep clears the interrupt flag when it throws, so restoring the flag
						// here is what lets the loop condition see the interrupt and end the
						// thread.
						Thread.currentThread().interrupt();
					}
				}
			}

		});
		// Priority 4 is one below Thread.NORM_PRIORITY, so the poller yields to normal-priority
		// threads where the platform honours priorities.
		t.setPriority(4);
		t.start();
		return t;
	}

	public static boolean isSet() {
		// True once run() has created the frame on any instance, since the frame is static.
		if (frame != null) {
			return true;
		} else {
			return false;
		}
	}

	static private JFrame frame = null;
	static private Image grayLED = null;
	static private Image redLED = null;
	static private Image orangeLED = null;
	static private Image greenLED = null;
	private static Image logoImg = null;
	private static JButton ledButton;
	private static JButton logoButton;

	private void addComponentsToPane(Container pane) {
		// With a null layout the buttons get no size of their own, so the explicit setBounds calls
		// below are what make them visible.
		pane.setLayout(null);
		try {
			logoImg = ImageIO.read(getClass().getResource("/images/on.png"));
		} catch (IOException e) {
			System.out.println(e);
		}

		// Header of OR BOX
		ledButton = new JButton();
		logoButton = new JButton();

		ledButton.setOpaque(false);
		ledButton.setContentAreaFilled(false);
		ledButton.setBorderPainted(false);
		ledButton.setBorder(BorderFactory.createEmptyBorder());
		ledButton.setFocusPainted(false);
		ledButton.addActionListener(ledAction);

		logoButton.setIcon(new ImageIcon(logoImg));
		logoButton.setOpaque(false);
		logoButton.setContentAreaFilled(false);
		logoButton.setBorderPainted(false);
		logoButton.setBorder(BorderFactory.createEmptyBorder());
		logoButton.setFocusPainted(false);
		logoButton.addActionListener(logoAction);
		pane.add(ledButton);
		pane.add(logoButton);
		Insets insets = pane.getInsets();
		ControlBoxLayout cbLayout = fetchControlBoxLayout();
		// The LED button starts two pixels inside the pane insets with a width taken from the
		// layout. The logo button's x offset also comes from the layout, and both buttons are 28
		// pixels high.
		ledButton.setBounds(2 + insets.left, 2 + insets.top, cbLayout.getHeaderViewLedBoundsWidth(), 28);
		logoButton.setBounds(cbLayout.getHeaderViewLogoButtonBoundsInsetsLeftOffset() + insets.left, 2 + insets.top, 60,
				28);

		// Each call starts another polling thread; the returned Thread is not kept here.
		startLEDUpdateThread(ledButton);
	}

	@Override
	public void run() {
		frame = new JFrame();
		// EXIT_ON_CLOSE ends the whole JVM if this frame is closed.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		addComponentsToPane(frame.getContentPane());
		ControlBoxLayout layout = fetchControlBoxLayout();
		frame.setLocation(layout.getHeaderViewLocation());
		frame.setSize(100, 35);
		// setUndecorated must come before the frame becomes displayable, which is why the frame is
		// configured here and only shown later by the position methods.
		frame.setUndecorated(true);
		Color backgroundColor = layout.getBackgroundColor();
		frame.getContentPane().setBackground(backgroundColor);
		frame.setTitle("OR Header View");
	}

	@Override
	public void setProgramPosition() {
		ControlBoxLayout layout = fetchControlBoxLayout();
		frame.setLocation(layout.getProgramLocation());
		frame.setVisible(true);
	}

	@Override
	public void setInstallPosition() {
		ControlBoxLayout layout = fetchControlBoxLayout();
		frame.setLocation(layout.getHeaderViewLocation());
		frame.setVisible(true);
	}

	@Override
	public void setInactive() {
		// Hides the frame without disposing it, so the polling thread keeps running and a later
		// position call shows the frame again.
		frame.setVisible(false);
	}

	public void setOrDialogCreatorFactory(ObjectFactory<IORDialogCreator> orDialogCreatorFactory) {
		this.orDialogCreatorFactory = orDialogCreatorFactory;
	}

	public void setControlBox(ControlBox controlBox) {
		this.controlBox = controlBox;
	}
}
