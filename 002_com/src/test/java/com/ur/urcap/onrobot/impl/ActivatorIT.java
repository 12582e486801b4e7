/*
 * Starts the bundle in a Pendant and checks what it registers: the sorted service descriptions,
 * the titles under a Japanese locale, the model a properties file picks, and the firmware version
 * taken from the bundled file's name. Broken bundles are made by copying the jar and rewriting its
 * entries, and their start must fail with a given root-cause message. Tests that rely on the
 * default model skip themselves when a gripper properties file already exists.
 */
package com.ur.urcap.onrobot.impl;

import static com.ur.urcap.onrobot.impl.StandIn.GRIPPER_PROPERTIES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.pendant.Pendant;

/**
 * The bundle as the pendant stand-in starts it.
 */
public class ActivatorIT {

	/**
	 * Path of the built bundle jar, from the bundle.jar system property; it is null when the
	 * property is not set.
	 */
	static final String BUNDLE = System.getProperty("bundle.jar");

	@BeforeClass
	public static void english() {
		// The tests expect the English titles, so the default locale is fixed before any Pendant
		// is built.
		Locale.setDefault(Locale.UK);
	}

	private static List<String> sortedServices(Pendant pendant) {
		// The descriptions are copied before sorting, so the comparison does not depend on the
		// order in which the services were registered.
		List<String> lines = new ArrayList<String>(pendant.describeServices());
		Collections.sort(lines);
		return lines;
	}

	/**
	 * A copy of the bundle with its entries changed: pairs of entry name and new content (null
	 * deletes the entry).
	 */
	private static String bundleWith(String... entries) throws Exception {
		Path copy = Files.createTempFile("bundle", ".jar");
		Files.copy(new File(BUNDLE).toPath(), copy, StandardCopyOption.REPLACE_EXISTING);
		// Entries must come in pairs, or the loop runs past the array. The jar is opened as a zip
		// file system, and the changes reach the copy when it closes at the end of this block.
		try (FileSystem jar = FileSystems.newFileSystem(copy, (ClassLoader) null)) {
			for (int i = 0; i < entries.length; i += 2) {
				Path entry = jar.getPath(entries[i]);
				if (entries[i + 1] == null) {
					Files.delete(entry);
				} else {
					Files.write(entry, entries[i + 1].getBytes(StandardCharsets.UTF_8));
				}
			}
		}
		return copy.toString();
	}

	private static void assertStartFails(String bundle, String message) throws Exception {
		try {
			new Pendant(bundle);
			// fail throws an AssertionError, which is not an Exception, so a bundle that does
			// start is reported rather than caught below.
			fail("the bundle started");
		} catch (Exception e) {
			Throwable cause = e;
			// The message is checked on the innermost cause, since the start's failure may be
			// wrapped several times; String.valueOf turns a null message into "null".
			while (cause.getCause() != null) {
				cause = cause.getCause();
			}
			assertTrue(cause.toString(), String.valueOf(cause.getMessage()).contains(message));
		}
	}

	@Test
	public void startedForRG2ItRegistersTheFourServices() throws Exception {
		// Runs only without a gripper properties file, since such a file picks the model, as the
		// RG6 test shows.
		assumeTrue(!GRIPPER_PROPERTIES.exists());
		Pendant pendant = new Pendant(BUNDLE);
		assertEquals(Arrays.asList(
				"DaemonService: executable=onrobot-executable.py installed=true",
				"InstallationNodeService: title=RG Configuration",
				"ProgramNodeService: id=HelloWorldNode title=RG2",
				"ProgramNodeService: id=ORProgramNodeTCP title=RG2 TCP"), sortedServices(pendant));
		pendant.stop();
	}

	@Test
	public void aJapaneseLocaleGetsTheJapaneseTitles() throws Exception {
		assumeTrue(!GRIPPER_PROPERTIES.exists());
		Locale.setDefault(Locale.JAPANESE);
		try {
			Pendant pendant = new Pendant(BUNDLE);
			assertTrue(sortedServices(pendant).contains("InstallationNodeService: title=RG構成"));
			pendant.stop();
		} finally {
			Locale.setDefault(Locale.UK);
		}
	}

	@Test
	public void thePropertiesFileChoosesTheRG6Contexts() throws Exception {
		assumeTrue(!GRIPPER_PROPERTIES.exists() && (GRIPPER_PROPERTIES.getParentFile().isDirectory() || GRIPPER_PROPERTIES.getParentFile().mkdirs()));
		Files.write(GRIPPER_PROPERTIES.toPath(), "gripper.model=RG6\n".getBytes(StandardCharsets.UTF_8));
		try {
			Pendant pendant = new Pendant(BUNDLE);
			assertEquals(Arrays.asList(
					"DaemonService: executable=onrobot-executable.py installed=true",
					"InstallationNodeService: title=RG Configuration",
					"ProgramNodeService: id=HelloWorldNode title=RG6",
					"ProgramNodeService: id=ORProgramNodeTCP title=RG6 TCP"), sortedServices(pendant));
			pendant.stop();
		} finally {
			// The properties file is removed even on failure, so the RG2 tests that follow are not
			// skipped.
			Files.delete(GRIPPER_PROPERTIES.toPath());
		}
	}

	@Test
	public void aLanguageFileThatTheMappingDoesNotNameStopsTheStart() throws Exception {
		assertStartFails(bundleWith("languages/en-AU.property", "close=Close\n"),
				"en-AU.property is not mentioned in LANG_MAPPING");
	}

	@Test
	public void theFirmwareVersionIsTheFileNamesAndExactlyOneFileMustBeThere() throws Exception {
		assumeTrue(!GRIPPER_PROPERTIES.exists());
		String script = "socket_open(\"127.0.0.1\", 55322, \"fw_update\")\n";
		Pendant pendant = new Pendant(bundleWith("firmware/rg2/FWupdate_1.5.0.script", null,
				"firmware/rg2/FWupdate_2.10.3.script", script));
		// The version is the part of the file name between FWupdate_ and .script, here 2.10.3
		// rather than the removed 1.5.0; the field is read from the class as the Pendant loads it
		// from the bundle.
		assertEquals("2.10.3", pendant.loadBundleClass(Activator.class.getName()).getField("FIRMWARE_VERSION").get(null));
		pendant.stop();

		// Adding 1.6.0 beside 1.5.0 gives two files, and deleting 1.5.0 leaves none.
		assertStartFails(bundleWith("firmware/rg2/FWupdate_1.6.0.script", script), "too many firmware files");
		assertStartFails(bundleWith("firmware/rg2/FWupdate_1.5.0.script", null), "no firmware file");
	}
}
