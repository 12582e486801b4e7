/*
 * Runs ButtonImageCreator's main in a separate JVM whose working directory is a fresh temporary
 * folder, since main writes its images into the working folder. It then checks that all three PNGs
 * can be read, are larger than a minimum size, and have the expected colour at two pixels.
 */
package com.valrovio.button.image.buttonimagecreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ButtonImageCreatorTest {

	@Test
	public void mainWritesTheThreeButtonImagesIntoItsWorkingFolder() throws Exception {
		File folder = Files.createTempDirectory("buttons").toFile();
		// The child JVM uses the same Java installation and class path as the test, so it finds
		// ButtonImageCreator.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), ButtonImageCreator.class.getName())
				.directory(folder).inheritIO().start();
		// waitFor returns false on a 60 s timeout, which fails here before exitValue would throw
		// on a live process.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
		for (String name : new String[] {"activated.png", "inactivated.png", "inactivated2.png"}) {
			BufferedImage image = ImageIO.read(new File(folder, name));
			assertNotNull(name, image);
			assertTrue(image.getWidth() > 14 && image.getHeight() > 6);
		}
		// The frame's corner is drawn in the frame colour; the shadow shows below its bottom right.
		BufferedImage activated = ImageIO.read(new File(folder, "activated.png"));
		// getRGB returns ARGB, so the alpha byte is masked off before the colour is compared.
		assertEquals(0xa2adb7, activated.getRGB(0, 0) & 0xFFFFFF);
		BufferedImage inactivated2 = ImageIO.read(new File(folder, "inactivated2.png"));
		assertEquals(0xd20000, inactivated2.getRGB(inactivated2.getWidth() - 3, inactivated2.getHeight() - 1) & 0xFFFFFF);
	}
}
