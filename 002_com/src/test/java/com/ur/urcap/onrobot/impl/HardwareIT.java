/*
 * Checks the RG2 hardware handler: the tests set robot mode and IO inputs with run commands, then
 * watch the lines the controller has shown, the header LED's colour and the dialogs. shownSoFar
 * marks where a step begins and shown looks only past that mark, so older lines of the same kind
 * cannot satisfy a wait. Gripper node tests insert a node and wait until it is defined before
 * pressing its buttons.
 */
package com.ur.urcap.onrobot.impl;

import static com.ur.urcap.onrobot.impl.StandIn.GREEN;
import static com.ur.urcap.onrobot.impl.StandIn.GREY;
import static com.ur.urcap.onrobot.impl.StandIn.click;
import static com.ur.urcap.onrobot.impl.StandIn.closeDialog;
import static com.ur.urcap.onrobot.impl.StandIn.dialog;
import static com.ur.urcap.onrobot.impl.StandIn.element;
import static com.ur.urcap.onrobot.impl.StandIn.find;
import static com.ur.urcap.onrobot.impl.StandIn.insertAndOpen;
import static com.ur.urcap.onrobot.impl.StandIn.headerButton;
import static com.ur.urcap.onrobot.impl.StandIn.ledColour;
import static com.ur.urcap.onrobot.impl.StandIn.openInstallation;
import static com.ur.urcap.onrobot.impl.StandIn.pendant;
import static com.ur.urcap.onrobot.impl.StandIn.run;
import static com.ur.urcap.onrobot.impl.StandIn.text;
import static com.ur.urcap.onrobot.impl.StandIn.texts;
import static com.ur.urcap.onrobot.impl.StandIn.title;
import static com.ur.urcap.onrobot.impl.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The hardware handler of an RG2 on a CB3 against the controller stand-in.
 */
public class HardwareIT {

	@BeforeClass
	public static void startPendant() throws Exception {
		StandIn.start();
	}

	/**
	 * The installation's view is open, with the header, and the gripper is up.
	 */
	@Before
	public void gripperUp() throws Exception {
		// Closes any open view and sets a running robot with the inputs of a gripper that is
		// present, before the installation is opened.
		run("close", "robotmode RUNNING", "io analog_in_2 1.0", "io digital_in_8 false", "io digital_in_9 true");
		openInstallation();
		waitFor("the LED to be green", () -> ledColour() == GREEN, 90);
	}

	/**
	 * Whether the controller stand-in has shown a line with this text since the given count.
	 */
	static boolean shown(int since, String text) {
		List<String> shown = pendant.controller().shown();
		// Math.min keeps a mark past the end valid; the range is then empty and the answer false.
		for (String line : shown.subList(Math.min(since, shown.size()), shown.size())) {
			if (line.contains(text)) {
				return true;
			}
		}
		return false;
	}

	static int shownSoFar() {
		return pendant.controller().shown().size();
	}

	/**
	 * The status dialog, which the header's LED button opens.
	 */
	static JDialog statusDialog() throws Exception {
		click(headerButton(0));
		// The status and About dialogs share the name OR.AboutDialog, so the Enable RG text tells
		// this one apart.
		JDialog status = dialog("OR.AboutDialog");
		assertTrue(texts(status).toString(), texts(status).contains("Enable RG"));
		return status;
	}

	@Test
	public void theStartUpHandshakeTurnsTheLedGreenAndARobotOffTurnsItGrey() throws Exception {
		// The handshake's lines came before any test, so these checks look from index 0.
		assertTrue(shown(0, "\tsocket_open(\"127.0.0.1\", 55321, \"rg_status\")"));
		assertTrue(shown(0, "gripper: READY"));
		assertTrue(shown(0, "sec prog():\n\tset_tool_voltage(24)\nend"));
		JDialog status = statusDialog();
		waitFor("Ready", () -> texts(status).contains("Ready"), 5);

		run("robotmode POWER_OFF");
		waitFor("the LED to be grey", () -> ledColour() == GREY, 10);
		waitFor("Robot off", () -> texts(status).contains("Robot off"), 5);
		closeDialog(status, "Close");
	}

	@Test
	public void aGripperThatShowsButIsNotReadyFailsItsStartUpOnce() throws Exception {
		// With digital_in_9 false before RG is turned on, the gripper shows but does not report
		// ready.
		run("check enablebox off", "io digital_in_9 false");
		int since = shownSoFar();
		run("check enablebox on");
		JDialog status = statusDialog();
		waitFor("the gripper's OFF", () -> shown(since, "gripper: OFF"), 30);
		// The handshake ends when the plug-in's read times out, about 14 s later.
		waitFor("Not connected", () -> texts(status).contains("Not connected"), 30);
		assertEquals(GREY, ledColour());
		List<String> shown = pendant.controller().shown();
		// The start-up is tried only once: exactly one POWER_UP after the mark.
		assertEquals(1, shown.subList(since, shown.size()).stream().filter("gripper: POWER_UP"::equals).count());
		closeDialog(status, "Close");
	}

	@Test
	public void theAboutDialogShowsTheVersionsAndTheSerialNumber() throws Exception {
		click(headerButton(1));
		JDialog about = dialog("OR.AboutDialog");
		List<String> texts = texts(about);
		assertTrue(texts.toString(), texts.contains("1.0.0"));
		assertTrue(texts.toString(), texts.contains("1.5.0 (Jun 14 2018)"));
		assertTrue(texts.toString(), texts.contains("RG21143419 (Feb 20 2019)"));
		closeDialog(about, "Close");
	}

	/**
	 * The live threads that run a Runnable of this class.
	 */
	static long pollingThreadsOf(String className) {
		// Counts threads with a run frame of any class whose name is the given one followed by a
		// dollar sign, such as its inner and anonymous classes.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(
				frame -> frame.getClassName().startsWith(className + "$") && frame.getMethodName().equals("run"))).count();
	}

	@Test
	public void theStatusDialogsBoxDisablesAndEnablesTheHardware() throws Exception {
		String led = "com.ur.urcap.onrobot.impl.animation.HeaderView";
		// The LED's own polling runs before the dialog opens, so its count is the baseline the end
		// must return to.
		long ledThreads = pollingThreadsOf(led);
		JDialog status = statusDialog();
		JCheckBox enable = find(status, JCheckBox.class, box -> true);
		assertTrue(enable.isSelected());
		click(enable);
		waitFor("Disabled", () -> texts(status).contains("Disabled"), 30);
		click(enable);
		waitFor("Ready", () -> texts(status).contains("Ready"), 90);
		closeDialog(status, "Close");
		// After Close no thread of the dialog class may still poll, and the LED's threads are back
		// to their count.
		waitFor("the dialog's polling to end", () -> pollingThreadsOf("obtaVex.ORDialogCreator") == 0
				&& pollingThreadsOf(led) == ledThreads, 5);
	}

	/**
	 * Once the node is defined, the gripper is ready.
	 */
	private static void insertAndOpenGripperNode() throws Exception {
		int n = insertAndOpen("grip");
		// A new node's title ends in (undefined) until its data is set.
		waitFor("the node to be defined", () -> !title(n).endsWith("(undefined)"), 60);
		waitFor("the buttons", () -> element("openbtn").equals("openbtn button \"Open\""), 30);
	}

	@Test
	public void openAndCloseSendTheirCommandWordWhileHeldAndReleaseStops() throws Exception {
		insertAndOpenGripperNode();
		int since = shownSoFar();
		run("press openbtn");
		// width 110 * 4 + force 20 / 2 * 4 * 111 + manual 0x8000
		waitFor("the open command", () -> shown(since, "\tbit(37648)\nend"), 10);
		waitFor("the gripper to move", () -> shown(since, "gripper: moving"), 10);
		run("release openbtn");
		waitFor("the stop", () -> shown(since, "gripper: stopped"), 10);

		int closing = shownSoFar();
		run("press closebtn");
		// The same formula with width 0: 20 / 2 * 4 * 111 + 0x8000 = 4440 + 32768 = 37208.
		waitFor("the close command", () -> shown(closing, "\tbit(37208)\nend"), 10);
		run("release closebtn");
	}

	@Test
	public void theActionButtonSendsTheNodesFunctionAndCall() throws Exception {
		insertAndOpenGripperNode();
		run("type width 30", "type force 10");
		int since = shownSoFar();
		run("press actbtn", "release actbtn");
		// The typed width 30 and force 10 appear as the call's first two arguments, and the RG2
		// function is sent with it.
		waitFor("the action program", () -> shown(since, "(30,10,0.0,True,False,False)\n\nend"), 10);
		assertTrue(shown(since, "\tdef RG2"));
	}

	@Test
	public void theButtonsAreDisabledWhileTheControllerIsNotReady() throws Exception {
		insertAndOpenGripperNode();
		run("robotmode POWER_OFF");
		// The handler checks the robot mode again once it has given a new gripper its start-up.
		waitFor("the buttons to be disabled", () -> element("savebtn").endsWith(" disabled"), 30);
		// Both buttons follow the robot mode; savebtn is waited on, then actbtn is checked.
		assertTrue(element("actbtn").endsWith(" disabled"));
		run("robotmode RUNNING");
		waitFor("the buttons to be enabled", () -> !element("savebtn").endsWith(" disabled"), 30);
	}

	@Test
	public void saveActualWidthStoresTheMeasuredWidthAndThreeMillimetresPastAGrip() throws Exception {
		insertAndOpenGripperNode();
		run("io analog_in_2 1.0");
		// The pause lets the new input be read before the button is pressed.
		Thread.sleep(500);
		run("press savebtn");
		int closed = Integer.parseInt(text("width"));
		run("io analog_in_2 1.5");
		Thread.sleep(500);
		run("press savebtn");
		int open = Integer.parseInt(text("width"));
		// (1.5 - 0.026) / 2.976 * 90 - 5 degrees of finger angle, less twice the 4.6 mm offset
		assertEquals(66, open);
		assertTrue(closed < open);

		// The fingers last opened: a grip is held from the inside.
		run("io digital_in_8 true");
		Thread.sleep(500);
		run("press savebtn");
		// With a grip reported and the fingers last opened, the saved width is 3 more than the
		// measured one; after closing back to 1.0 it is 3 less.
		assertEquals(open + 3, Integer.parseInt(text("width")));
		// The grip input is cleared before the width changes and set again once the fingers have
		// closed.
		run("io digital_in_8 false", "io analog_in_2 1.0");
		Thread.sleep(500);
		run("io digital_in_8 true");
		Thread.sleep(500);
		run("press savebtn");
		assertEquals(closed - 3, Integer.parseInt(text("width")));
	}

	@Test
	public void aGripperThatDisappearsTurnsTheLedGreyAndStopsTheRobot() throws Exception {
		int since = shownSoFar();
		// A near-zero width input together with digital_in_9 false means no gripper.
		run("io analog_in_2 0.01", "io digital_in_9 false");
		waitFor("the LED to be grey", () -> ledColour() == GREY, 10);
		waitFor("the robot to be stopped", () -> shown(since, "dashboard: stop"), 10);
	}

	@Test
	public void theTcpAtStartAndItsChangesReachTheControllerAsSecPrograms() throws Exception {
		// At start the TCP's z is 0.18659 m; typing X 5 then moves x to 0.00501 m.
		assertTrue(shown(0, "sec prog():\n\tset_tcp(p[0,-0,0.18659,0,-0,0])\nend"));
		int since = shownSoFar();
		run("type X 5");
		waitFor("the changed TCP", () -> shown(since, "sec prog():\n\tset_tcp(p[0.00501,"), 10);
		// X goes back to 0 so later tests see the default TCP.
		run("type X 0");
	}
}
