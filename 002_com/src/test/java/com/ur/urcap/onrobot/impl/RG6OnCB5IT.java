package com.ur.urcap.onrobot.impl;

import static com.ur.urcap.onrobot.impl.StandIn.GRIPPER_PROPERTIES;
import static com.ur.urcap.onrobot.impl.StandIn.assertContains;
import static com.ur.urcap.onrobot.impl.StandIn.defaultInstallation;
import static com.ur.urcap.onrobot.impl.StandIn.header;
import static com.ur.urcap.onrobot.impl.StandIn.headerButton;
import static com.ur.urcap.onrobot.impl.StandIn.openInstallation;
import static com.ur.urcap.onrobot.impl.StandIn.script;
import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import java.awt.Point;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The bundle with an RG6 on a CB5: the gripper properties file names the RG6, the pendant is of the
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

	@Test
	public void theBundleBuildsTheRG6sContextsOnTheCB5() throws Exception {
		defaultInstallation("RG2");
		openInstallation();
		assertEquals(new Point(995, 83), header().getLocation());
		assertEquals(18, headerButton(0).getIcon().getIconWidth());

		String script = script();
		assertContains(script, "def RG6(target_width=160, target_force=120, payload=0.0,");
		assertContains(script, "rg_data=rg_data+floor(target_force/5)*4*161");
		// The RG6's 10 s in control cycles of 2 ms, and in depth compensation steps of 8 ms.
		assertContains(script, "timeout < 5000:");
		assertContains(script, "timeout < 1250:");
	}
}
