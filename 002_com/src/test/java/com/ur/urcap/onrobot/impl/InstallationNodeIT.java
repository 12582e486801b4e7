/*
 * Works the installation node through its view as a user would: run commands type, press, check
 * and choose on named elements, text and element read them back, and savedInstallation and script
 * show what the node stored and which script it makes. Each test starts from a default
 * installation with the view open, and the tests close the view before loading another
 * installation.
 */
package com.ur.urcap.onrobot.impl;

import static com.ur.urcap.onrobot.impl.StandIn.assertContains;
import static com.ur.urcap.onrobot.impl.StandIn.defaultInstallation;
import static com.ur.urcap.onrobot.impl.StandIn.element;
import static com.ur.urcap.onrobot.impl.StandIn.loadInstallation;
import static com.ur.urcap.onrobot.impl.StandIn.openInstallation;
import static com.ur.urcap.onrobot.impl.StandIn.run;
import static com.ur.urcap.onrobot.impl.StandIn.savedInstallation;
import static com.ur.urcap.onrobot.impl.StandIn.script;
import static com.ur.urcap.onrobot.impl.StandIn.shownWindows;
import static com.ur.urcap.onrobot.impl.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The installation node of an RG2 on a CB3, as the user works it in the pendant stand-in.
 */
public class InstallationNodeIT {

	@BeforeClass
	public static void startPendant() throws Exception {
		StandIn.start();
	}

	@Before
	public void fromTheDefaults() throws Exception {
		defaultInstallation("RG6");
		openInstallation();
	}

	@Test
	public void anEmptyInstallationGetsTheModelIdAndOpensWithTheDefaults() throws Exception {
		run("close");
		// Loading an empty installation writes the model id RG2 and the data model version 1.0
		// into it.
		loadInstallation();
		assertEquals("String:RG2", savedInstallation().getProperty("installationNode.dataModel.model.id"));
		assertEquals("String:1.0", savedInstallation().getProperty("installationNode.dataModel.version"));

		openInstallation();
		for (String id : new String[] {"X", "Y", "Z"}) {
			assertEquals("0.0", text(id));
		}
		assertEquals("0.0000", text("RX"));
		assertEquals("60", text("width"));
		assertEquals("4.6", text("offset"));
		assertEquals("5.0", text("compLagThr"));
		assertEquals("0.010", text("compLookaheadTime"));
		assertEquals("2000", text("compGain"));
		assertEquals("enablebox checkbox on", element("enablebox"));
		// Opening the view also shows the 3D mount animation and the header frame.
		assertTrue(shownWindows().toString(), shownWindows().contains("Mount3D:OR Gripper Animation"));
		assertTrue(shownWindows().toString(), shownWindows().contains("JFrame:OR Header View"));
	}

	@Test
	public void anInstallationSavedForThisModelLoadsAndOneForTheOtherStartsFromTheDefaults() throws Exception {
		run("close");
		// These values load only with the RG2 model id; with the RG6 id they are dropped for the
		// defaults, which are stored back under the RG2 id.
		String[] saved = {"XvarMaster=Double:12.0", "tcp_width=Integer:40", "fingertip_offset=String:2.0",
			"bracket_index=Integer:1", "TCP_at_start=Boolean:false"};
		loadInstallation(with(saved, "installationNode.dataModel.model.id=String:RG2"));
		openInstallation();
		assertEquals("40", text("width"));
		assertEquals("12.0", text("X"));
		// bracket_index 1 is the second choice, Precision.
		assertEquals("bracket_slct select [Single, Precision, Dual] selected 1", element("bracket_slct"));

		run("close");
		loadInstallation(with(saved, "installationNode.dataModel.model.id=String:RG6"));
		openInstallation();
		assertEquals("60", text("width"));
		assertEquals("0.0", text("X"));
		assertEquals("bracket_slct select [Single, Precision, Dual] selected 0", element("bracket_slct"));
		Properties model = savedInstallation();
		assertEquals("String:RG2", model.getProperty("installationNode.dataModel.model.id"));
		assertEquals("Integer:60", model.getProperty("tcp_width"));
		assertEquals("Boolean:true", model.getProperty("TCP_at_start"));
	}

	private static String[] with(String[] lines, String line) {
		// Copies into an array one longer and puts the line last, leaving the given array
		// unchanged.
		String[] all = java.util.Arrays.copyOf(lines, lines.length + 1);
		all[lines.length] = line;
		return all;
	}

	@Test
	public void typedTcpValuesMoveTheTcpAndAreStored() throws Exception {
		// Z of 4 moves the script's z from the default 0.18659 to 0.19059.
		run("type X 12.5", "type Y -3", "type Z 4", "type RX 0.5");
		assertEquals("12.5", text("X"));
		// Whole numbers are shown with one decimal: -3 becomes -3.0.
		assertEquals("-3.0", text("Y"));
		Properties model = savedInstallation();
		assertEquals("Double:12.5", model.getProperty("XvarMaster"));
		assertEquals("Double:-3.0", model.getProperty("YvarMaster"));
		assertEquals("Double:4.0", model.getProperty("ZvarMaster"));
		assertEquals("Double:0.5", model.getProperty("RXvarMaster"));
		// TCP at program start: the script sets it, in metres from the flange.
		assertContains(script(), "set_tcp(p[0.01251,-0.00299,0.19059,0.50001,-0,0])");
	}

	@Test
	public void widthAndOffsetAreClampedToWhatTheFingersReach() throws Exception {
		// Width is clamped to -9 to 100: 200 shows 100 and -20 shows -9.
		run("type width 200");
		assertEquals("100", text("width"));
		run("type width -20");
		assertEquals("-9", text("width"));
		// The offset lies on the settings pane, and a decimal comma is read as a point: 3,2 shows
		// 3.2.
		run("press setpane", "type offset 3,2");
		assertEquals("3.2", text("offset"));
		try {
			// 70 is clamped to 55.0, text that is no number keeps it, and the model stores the
			// offset as a String.
			run("type offset 70");
			assertEquals("55.0", text("offset"));
			run("type offset abc");
			assertEquals("55.0", text("offset"));
			Properties model = savedInstallation();
			assertEquals("String:55.0", model.getProperty("fingertip_offset"));
		} finally {
			// The next installation's 3D view is built with this offset before it reads its own,
			// and with one this large it cannot be built.
			run("press setpane", "type offset 4.6");
		}
	}

	@Test
	public void theBracketChoiceChangesTheView() throws Exception {
		// Index 2 is Dual: it shows the master radio and forces disSingleStep and tcp_action on
		// and disabled.
		run("choose bracket_slct 2");
		assertEquals("master radio on", element("master"));
		run("press setpane");
		assertEquals("disSingleStep checkbox on disabled", element("disSingleStep"));
		assertEquals("tcp_action checkbox on disabled", element("tcp_action"));
		assertEquals("Integer:2", savedInstallation().getProperty("bracket_index"));

		// Precision, index 1, hides the master radio again and frees disSingleStep.
		run("press mountpane", "choose bracket_slct 1");
		assertEquals("master radio on hidden", element("master"));
		run("press setpane");
		assertEquals("disSingleStep checkbox on", element("disSingleStep"));
		assertEquals("Integer:1", savedInstallation().getProperty("bracket_index"));
	}

	@Test
	public void tiltAndRotationMoveInTheirStepsAndAreStored() throws Exception {
		run("press tiltLeft", "press tiltLeft", "press tiltRight");
		assertEquals("Integer:30", savedInstallation().getProperty("master_rotation"));
		// Each press turns the bracket by 90 and the fourth wraps it back: 90 + 3 * 90 = 360
		// stores 0.
		run("press rotation");
		assertEquals("Integer:90", savedInstallation().getProperty("bracket_rotation"));
		run("press rotation", "press rotation", "press rotation");
		assertEquals("Integer:0", savedInstallation().getProperty("bracket_rotation"));
	}

	@Test
	public void theSettingsPaneShowsTheFingertipAndClampsTheCompensation() throws Exception {
		run("press setpane");
		// The settings pane shows the working frame zoom and hides the mounting div.
		assertTrue(shownWindows().toString(), shownWindows().contains("Zoom:Working frame"));
		assertEquals("mounting div hidden", element("mounting"));
		// Each value is clamped: gain to 50 to 5000, lookahead time to 0.010 to 0.300, lag
		// threshold to at least 0.5.
		run("type compGain 20", "type compLookaheadTime 0.5", "type compLagThr 0.1");
		assertEquals("50", text("compGain"));
		assertEquals("0.300", text("compLookaheadTime"));
		assertEquals("0.5", text("compLagThr"));
		run("type compGain 9000", "type compLookaheadTime 0.001");
		assertEquals("5000", text("compGain"));
		assertEquals("0.010", text("compLookaheadTime"));
		// Text that is no number keeps the setting.
		run("type compLagThr abc");
		assertEquals("0.5", text("compLagThr"));
		run("check compSoftStop off");
		Properties model = savedInstallation();
		// Compensation values are stored as Strings with six decimals, the lag threshold at a
		// thousandth of the shown value: 0.5 is stored as 0.000500.
		assertEquals("String:5000.000000", model.getProperty("comp_gain"));
		assertEquals("String:0.010000", model.getProperty("comp_lookahead_time"));
		assertEquals("String:0.000500", model.getProperty("comp_lag_the"));
		assertEquals("Boolean:false", model.getProperty("comp_soft_stop"));
	}

	@Test
	public void theBoxesAreStored() throws Exception {
		// tcp_action is checked on the settings pane with the other boxes; the RG enable box is
		// stored under its own installationNode key.
		run("press setpane", "check tcp_start off", "check tcp_action on", "check disSingleStep off");
		Properties model = savedInstallation();
		assertEquals("Boolean:false", model.getProperty("TCP_at_start"));
		assertEquals("Boolean:true", model.getProperty("TCP_at_ACTION"));
		assertEquals("Boolean:false", model.getProperty("dis_single_step"));
		run("check enablebox off");
		assertEquals("Boolean:false", savedInstallation().getProperty("installationNode.enableRG"));
		run("check enablebox on");
		assertEquals("Boolean:true", savedInstallation().getProperty("installationNode.enableRG"));
	}

	@Test
	public void theScriptDefinesTheGripperFunctionWhileRgIsEnabled() throws Exception {
		String script = script();
		// The script declares the grip globals and a lost-grip thread and defines RG2 with its
		// default arguments.
		assertContains(script, "global measure_width=0\nglobal grip_detected=False\nglobal lost_grip=False\n");
		assertContains(script, "global zsysm=0.7415\n");
		assertContains(script, "thread lost_grip_thread():\n");
		assertContains(script, "def RG2(target_width=110, target_force=40, payload=0.0, set_payload=False, depth_compensation=False, slave=False):");
		// The force term is the one the open and close commands carry: floor(force / 2) * 4 * 111.
		assertContains(script, "rg_data=rg_data+floor(target_force/2)*4*111");
		// The RG2's 6 s in control cycles of 8 ms.
		assertContains(script, "timeout < 750:");
		assertContains(script, "\nset_tcp(p[0,-0,0.18659,0,-0,0])\n");
		// No ${ placeholder may be left unfilled in the script.
		assertFalse(script, script.contains("${"));

		run("press setpane", "check tcp_start off");
		// Without TCP at start the script sets no TCP, and with RG disabled it is empty.
		assertFalse(script(), script().contains("set_tcp("));
		run("check enablebox off");
		assertEquals("", script().trim());
	}
}
