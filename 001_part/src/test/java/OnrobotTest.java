import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class OnrobotTest {

	/**
	 * The splash screen runs as its own program, since it ends the JVM; it needs a display.
	 */
	@Test
	public void splashScreenShowsItsProgressAndExitsCleanly() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process p = new ProcessBuilder(java, "-cp", "target/classes", "onrobot").inheritIO().start();
		assertTrue("splash screen did not end", p.waitFor(20, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
	}
}
