/*
 * Drives the RG hardware handler into its error dialogs: each test sets the gripper's firmware or
 * model with run commands, restarts the hardware by turning RG off and on, and then works the
 * dialog found by its name. A firmware below 1.5.0 leads through the update to a gripper that
 * reports again, while cancelling the update or meeting the other model turns RG off.
 */
package com.ur.urcap.onrobot.impl;

import static com.ur.urcap.onrobot.impl.StandIn.GREEN;
import static com.ur.urcap.onrobot.impl.StandIn.assertContains;
import static com.ur.urcap.onrobot.impl.StandIn.button;
import static com.ur.urcap.onrobot.impl.StandIn.click;
import static com.ur.urcap.onrobot.impl.StandIn.closeDialog;
import static com.ur.urcap.onrobot.impl.StandIn.dialog;
import static com.ur.urcap.onrobot.impl.StandIn.element;
import static com.ur.urcap.onrobot.impl.StandIn.find;
import static com.ur.urcap.onrobot.impl.StandIn.headerButton;
import static com.ur.urcap.onrobot.impl.StandIn.ledColour;
import static com.ur.urcap.onrobot.impl.StandIn.openInstallation;
import static com.ur.urcap.onrobot.impl.StandIn.pendant;
import static com.ur.urcap.onrobot.impl.StandIn.run;
import static com.ur.urcap.onrobot.impl.StandIn.texts;
import static com.ur.urcap.onrobot.impl.StandIn.waitFor;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JProgressBar;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The dialogs the hardware handler brings up for a gripper it cannot work with.
 */
public class GripperDialogsIT {

	@BeforeClass
	public static void startPendant() throws Exception {
		StandIn.start();
	}

	@Before
	public void rgEnabled() throws Exception {
		// Firmware and model are reset before each test, so what one test sets does not reach the
		// next.
		run("gripper firmware 1.5.0", "gripper model RG2");
		openInstallation();
		run("check enablebox on");
	}

	/**
	 * RG is disabled and enabled again, so the hardware handler meets the gripper anew.
	 */
	private static void restartHardware() throws Exception {
		run("check enablebox off", "check enablebox on");
	}

	@Test
	public void aFirmwareBelow15AsksForTheUpdateAfterWhichTheHardwareStartsAgain() throws Exception {
		run("gripper firmware 1.4.0");
		restartHardware();
		JDialog tooLow = dialog("OR.FirmwareDialog");
		assertContains(texts(tooLow).toString(), "The detected firmware version of the RG gripper is 1.4.0 (Jun 14 2018)."
				+ " The version required to support this UR Cap functionality is 1.5.0 or above.");
		click(button(tooLow, "Continue"));
		JDialog confirm = dialog("OR.ConfirmDialog");
		assertContains(texts(confirm).toString(), "update the firmware of the RG gripper to version 1.5.0.");
		click(button(confirm, "Continue"));

		// A one-element array, so the lambda below can hand out the bar it finds.
		final JProgressBar[] bar = new JProgressBar[1];
		waitFor("the progress dialog", () -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && find(w, JProgressBar.class, b -> true) != null) {
					bar[0] = find(w, JProgressBar.class, b -> true);
					return true;
				}
			}
			return false;
		}, 30);
		// Waiting for half the progress before the bar goes away shows that the update ran, not
		// merely that a dialog closed.
		waitFor("the progress", () -> bar[0].getValue() >= 50, 30);
		waitFor("the update to end", () -> !bar[0].isShowing(), 30);
		assertTrue(pendant.controller().shown().toString(), pendant.controller().shown().contains("gripper: DONE"));

		// Only lines after the last DONE count, so the gripper must report its record again once
		// the update has finished.
		int afterUpdate = pendant.controller().shown().lastIndexOf("gripper: DONE");
		waitFor("the gripper's record", () -> pendant.controller().shown().subList(afterUpdate, pendant.controller().shown().size())
				.contains("gripper: " + pendant.controller().record()), 90);
		waitFor("the LED to be green", () -> ledColour() == GREEN, 10);
		Thread.sleep(500);
		click(headerButton(1));
		JDialog about = dialog("OR.AboutDialog");
		// The About dialog now shows 1.5.0, the version the update installed, instead of the 1.4.0
		// set before.
		assertTrue(texts(about).toString(), texts(about).contains("1.5.0 (Jun 14 2018)"));
		closeDialog(about, "Close");
	}

	@Test
	public void cancellingTheFirmwareUpdateDisablesRg() throws Exception {
		run("gripper firmware 1.4.0");
		restartHardware();
		JDialog tooLow = dialog("OR.FirmwareDialog");
		// Cancel on the first dialog skips the update, and RG ends up switched off, as the box
		// shows.
		closeDialog(tooLow, "Cancel");
		waitFor("RG to be disabled", () -> element("enablebox").equals("enablebox checkbox off"), 30);
	}

	@Test
	public void aGripperOfTheOtherModelBringsTheWrongGripperDialogWhoseCloseDisablesRg() throws Exception {
		run("gripper model RG6");
		restartHardware();
		// An RG6 is found while only RG2 is supported, so the wrong-type dialog comes instead of
		// the firmware one.
		JDialog wrong = dialog("OR.gripperTypeDialog");
		assertContains(texts(wrong).toString(), "The detected gripper is a wrong type. This UR Cap only works with grippers of type RG2.");
		closeDialog(wrong, "Close");
		waitFor("RG to be disabled", () -> element("enablebox").equals("enablebox checkbox off"), 30);
	}
}
