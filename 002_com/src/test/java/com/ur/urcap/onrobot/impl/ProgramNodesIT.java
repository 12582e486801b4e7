/*
 * Tests the gripper and TCP program nodes by driving the pendant with text commands (insert, open,
 * type, check, pick, press, close) through static helpers, then reading back node titles, field
 * texts, shown windows and the generated script. The pendant starts once for the class. Before
 * each test an installation saved for the RG6 is loaded, so the plug-in falls back to its own
 * defaults. Each node number returned by insertAndOpen is what title(n) and "open node n" rely on
 * afterwards.
 */
package com.ur.urcap.onrobot.impl;

import static com.ur.urcap.onrobot.impl.StandIn.assertContains;
import static com.ur.urcap.onrobot.impl.StandIn.defaultInstallation;
import static com.ur.urcap.onrobot.impl.StandIn.element;
import static com.ur.urcap.onrobot.impl.StandIn.insertAndOpen;
import static com.ur.urcap.onrobot.impl.StandIn.openInstallation;
import static com.ur.urcap.onrobot.impl.StandIn.run;
import static com.ur.urcap.onrobot.impl.StandIn.script;
import static com.ur.urcap.onrobot.impl.StandIn.shownWindows;
import static com.ur.urcap.onrobot.impl.StandIn.text;
import static com.ur.urcap.onrobot.impl.StandIn.title;
import static com.ur.urcap.onrobot.impl.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The gripper and TCP program nodes of an RG2 on a CB3, as the user inserts and edits them.
 */
public class ProgramNodesIT {

	@BeforeClass
	public static void startPendant() throws Exception {
		StandIn.start();
	}

	@Before
	public void fromTheDefaults() throws Exception {
		defaultInstallation("RG6");
	}

	/**
	 * Choosing the second bracket option puts the installation in dual mode, as the Master and
	 * Slave titles in the tests that call this show; closing the view commits the choice before a
	 * node is inserted.
	 */
	private static void dualBracket() throws Exception {
		openInstallation();
		run("choose bracket_slct 2", "close");
	}

	@Test
	public void theGripperNodesTitleFollowsItsWidthAndItsValuesAreClamped() throws Exception {
		int n = insertAndOpen("grip");
		run("type width 50");
		assertTrue(title(n), title(n).startsWith("RG2(50)"));
		// Typed values are clamped, not refused: 300 becomes 100, and -20 becomes -9, which the
		// title then shows as well.
		run("type width 300");
		assertEquals("100", text("width"));
		run("type width -20");
		assertEquals("-9", text("width"));
		assertTrue(title(n), title(n).startsWith("RG2(-9)"));
		run("type force 2");
		assertEquals("4", text("force"));
		run("type force 500");
		assertEquals("40", text("force"));
		run("type payload 12");
		assertEquals("5.0", text("payload"));
		run("type payload -1");
		assertEquals("0.0", text("payload"));
		// The comma is taken as a decimal point, and the payload is rounded to one decimal: 2,46
		// is read as 2.46 and shown as 2.5.
		run("type payload 2,46");
		assertEquals("2.5", text("payload"));
	}

	@Test
	public void theWidthAnimationOpensWithTheGripperNode() throws Exception {
		insertAndOpen("grip");
		// The animation window comes up asynchronously, so this polls for up to 20 s instead of
		// asserting at once.
		waitFor("the width animation", () -> shownWindows().contains("WidthAnimation:"), 20);
		assertTrue(shownWindows().toString(), shownWindows().contains("JFrame:OR Header View"));
		// Closing the node view must also take the animation window off the screen.
		run("close");
		assertFalse(shownWindows().toString(), shownWindows().contains("WidthAnimation:"));
	}

	@Test
	public void theGripperNodesScriptIsItsFunctionAndCallOrTheCallAlone() throws Exception {
		int n = insertAndOpen("grip");
		run("type width 50", "type force 30", "check setPayload off", "check setComp on");
		String script = script();
		// Single step is disabled by default: the installation's function is called.
		assertContains(script, "\nRG2(50,30,0.0,False,True,False)\n");

		openInstallation();
		// Unchecking disSingleStep in the setup pane and reopening the node switches the script
		// from a bare call to a per-node function definition followed by its call.
		run("press setpane", "check disSingleStep off", "open node " + n);
		script = script();
		// The function is defined under a name of the node's own, then called.
		Matcher call = Pattern.compile("\nRG2(\\d+)\\(50,30,0.0,False,True,False\\)\n").matcher(script);
		assertTrue(script, call.find());
		assertContains(script, "\nzslam=0\n");
		// The definition keeps its own defaults (110, 40), while the node's values arrive only as
		// call arguments.
		assertContains(script, "\ndef RG2" + call.group(1) + "(target_width=110, target_force=40, payload=0.0,");
	}

	@Test
	public void inDualModeTheGripperNodeStoresItsMasterOrSlave() throws Exception {
		dualBracket();
		int n = insertAndOpen("grip");
		run("type width 30");
		assertEquals("gripperSelect div", element("gripperSelect"));
		assertTrue(title(n), title(n).startsWith("RG2 Master(30)"));
		run("pick slave");
		assertTrue(title(n), title(n).startsWith("RG2 Slave(30)"));
		// Picking slave changes the flags passed in the call as well as the title.
		assertContains(script(), "\nRG2(30,40,0.0,True,False,True)\n");
		// Reopening the node shows that the slave choice was stored, not just held in the open
		// view.
		run("close", "open node " + n);
		assertEquals("slave radio on", element("slave"));
	}

	@Test
	public void theGripperNodeIsDefinedOnlyWhileTheGripperIsUpAndRgIsEnabled() throws Exception {
		int n = insertAndOpen("grip");
		// The node stays "(undefined)" until the gripper reports in, which can take up to 60 s.
		waitFor("the gripper", () -> !title(n).endsWith("(undefined)"), 60);
		openInstallation();
		run("check enablebox off");
		// Disabling RG undefines the node at once, but after re-enabling it the test must wait for
		// the gripper again.
		assertTrue(title(n), title(n).endsWith("(undefined)"));
		run("check enablebox on");
		waitFor("the gripper again", () -> !title(n).endsWith("(undefined)"), 60);
	}

	@Test
	public void theTcpNodeStartsFromTheInstallationsTcpAndStoresWhatIsTyped() throws Exception {
		openInstallation();
		run("type X 12.5", "close");
		int n = insertAndOpen("tcp");
		// A new TCP node takes its X value from the installation, which is why X is typed there
		// first.
		assertEquals("12.5", text("Xtcp"));
		assertEquals("TCP RG2()", title(n));
		run("check measuredWidthCBox off");
		// While the measured-width box is checked the title shows empty parentheses; unchecking it
		// shows the stored width, 60 by default.
		assertEquals("TCP RG2(60)", title(n));
		run("type widthtcp 40", "type Ytcp 7");
		assertEquals("TCP RG2(40)", title(n));
		run("close", "open node " + n);
		assertEquals("7.0", text("Ytcp"));
		assertEquals("measuredWidthCBox checkbox off", element("measuredWidthCBox"));
		assertContains(script(), "\nset_tcp(p[0.01251,0.00701,");
	}

	@Test
	public void theTcpNodeFollowingTheMeasuredWidthSetsItFromTheFingerAngle() throws Exception {
		dualBracket();
		int n = insertAndOpen("tcp");
		run("pick slaveRadioBtn");
		assertEquals("TCP Slave()", title(n));
		String script = script();
		// In slave mode the script reads the slave, pauses briefly, and then derives the TCP from
		// ref_tcp and the finger angle.
		assertContains(script, "\nan_slave()\nsleep(0.024)\n\nref_tcp=p[");
		assertContains(script, "\nset_tcp(pose_trans(ref_tcp, p[0,0,zdepth-cos(-0.08726646)*finger_length,0,0,0]))");
	}
}
