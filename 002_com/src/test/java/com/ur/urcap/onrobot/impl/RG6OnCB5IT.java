package com.ur.urcap.onrobot.impl;

import static com.ur.urcap.onrobot.impl.StandIn.GRIPPER_PROPERTIES;
import static com.ur.urcap.onrobot.impl.StandIn.assertContains;
import static com.ur.urcap.onrobot.impl.StandIn.defaultInstallation;
import static com.ur.urcap.onrobot.impl.StandIn.header;
import static com.ur.urcap.onrobot.impl.StandIn.headerButton;
import static com.ur.urcap.onrobot.impl.StandIn.insertAndOpen;
import static com.ur.urcap.onrobot.impl.StandIn.openInstallation;
import static com.ur.urcap.onrobot.impl.StandIn.run;
import static com.ur.urcap.onrobot.impl.StandIn.script;
import static com.ur.urcap.onrobot.impl.StandIn.text;
import static com.ur.urcap.onrobot.impl.StandIn.title;
import static com.ur.urcap.onrobot.impl.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import java.awt.Point;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The nodes of an RG6 on a CB5: the gripper properties file names the RG6, the pendant is of the
 * g5 generation.
 */
public class RG6OnCB5IT {

	@BeforeClass
	public static void startPendant() throws Exception {
		assumeTrue(!GRIPPER_PROPERTIES.exists() && (GRIPPER_PROPERTIES.getParentFile().isDirectory() || GRIPPER_PROPERTIES.getParentFile().mkdirs()));
		Files.write(GRIPPER_PROPERTIES.toPath(), "gripper.model=RG6\n".getBytes(StandardCharsets.UTF_8));
		System.setProperty("polyscope.generation", "g5");
		StandIn.start();
	}

	@AfterClass
	public static void removeProperties() throws Exception {
		Files.deleteIfExists(GRIPPER_PROPERTIES.toPath());
	}

	@Before
	public void fromTheDefaults() throws Exception {
		defaultInstallation("RG2");
	}

	@Test
	public void theInstallationScriptIsTheRG6sOnTheCB5sTimeSlice() throws Exception {
		openInstallation();
		run("type width 300");
		assertEquals("150", text("width"));
		assertEquals(new Point(995, 83), header().getLocation());
		assertEquals(18, headerButton(0).getIcon().getIconWidth());

		String script = script();
		assertContains(script, "def RG6(target_width=160, target_force=120, payload=0.0,");
		assertContains(script, "rg_data=rg_data+floor(target_force/5)*4*161");
		// 10 s for a full movement, in CB5 control cycles of 2 ms
		assertContains(script, "timeout < 5000000:");
	}

	@Test
	public void theGripperNodeIsClampedToTheRG6sLimitsAndDefinedWithAnRG6() throws Exception {
		int n = insertAndOpen("grip");
		run("type width 300", "type force 2", "type payload 12");
		assertEquals("150", text("width"));
		assertEquals("25", text("force"));
		assertEquals("10.0", text("payload"));
		run("type force 500");
		assertEquals("120", text("force"));
		waitFor("the RG6 to be up", () -> title(n).equals("RG6(150)"), 60);
	}

	@Test
	public void theTcpNodeIsNamedForTheRG6() throws Exception {
		int n = insertAndOpen("tcp");
		run("check measuredWidthCBox off", "type widthtcp 80");
		assertEquals("TCP RG6(80)", title(n));
	}
}
