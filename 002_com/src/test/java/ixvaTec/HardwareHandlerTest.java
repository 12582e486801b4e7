/*
 * Checks two private methods of HardwareHandler through reflection on fresh instances:
 * calcExecuteCommandValue, after the force divisor and factor are set, and readHWInfo, whose
 * effect is read back through getVersion and getSerialNumber.
 */
package ixvaTec;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * The rules the hardware jobs rest on: the command word sent to the gripper, and the gripper's
 * information record read into a version and a serial number with their dates.
 */
public class HardwareHandlerTest {

	/**
	 * The divisor and factor must be set before the call because the packed word depends on them;
	 * setAccessible is needed to reach the private method.
	 */
	private static int commandWord(int divide, int factor, int width, int force, boolean slave, boolean manual) throws Exception {
		HardwareHandler handler = new HardwareHandler();
		handler.setEncode_force_divide(divide);
		handler.setEncode_force_factor(factor);
		Method m = HardwareHandler.class.getDeclaredMethod("calcExecuteCommandValue", int.class, int.class, boolean.class, boolean.class);
		m.setAccessible(true);
		return (Integer) m.invoke(handler, width, force, slave, manual);
	}

	private static HardwareHandler read(String record) throws Exception {
		HardwareHandler handler = new HardwareHandler();
		Method m = HardwareHandler.class.getDeclaredMethod("readHWInfo", String.class);
		m.setAccessible(true);
		m.invoke(handler, record);
		return handler;
	}

	@Test
	public void theCommandWordPacksWidthForceSlaveAndManual() throws Exception {
		// RG2: width * 4 + force / 2 * 4 * 111
		assertEquals(400 + 20 * 444, commandWord(2, 111, 100, 40, false, false));
		// Tracing: 100 * 4 = 400 and 40 / 2 * 4 * 111 = 8880, so 9280; slave adds 0x4000 (16384).
		assertEquals(400 + 20 * 444 + 0x4000, commandWord(2, 111, 100, 40, true, false));
		// 110 * 4 = 440 plus 20 / 2 * 444 = 4440, and manual adds 0x8000 (32768).
		assertEquals(440 + 10 * 444 + 0x8000, commandWord(2, 111, 110, 20, false, true));
	}

	@Test
	public void theRecordGivesTheVersionAndTheSerialNumberWithTheirDates() throws Exception {
		// Days since 2000 with months of 31 days and years of 372: 6864 is 14 June 2018.
		HardwareHandler rg2 = read("[129,5,0,26,208,0,4,210,27,206]");
		assertEquals("1.5.0 (Jun 14 2018)", rg2.getVersion());
		assertEquals("RG21143419 (Feb 20 2019)", rg2.getSerialNumber());

		HardwareHandler ft = read("[130,1,7,1,144,1,64,1,1,115]");
		assertEquals("2.1.7 (Jan 29 2001)", ft.getVersion());
		assertEquals("618000001 (Dec 31 2000)", ft.getSerialNumber());
	}

	@Test
	public void aRecordWithoutAValidVersionOrSerialLeavesThemOut() throws Exception {
		// Changing only the first entry from 129 to 20 turns the version into "<1.4" and leaves
		// the serial empty.
		HardwareHandler old = read("[20,5,0,26,208,0,4,210,27,206]");
		assertEquals("<1.4", old.getVersion());
		assertEquals("", old.getSerialNumber());
		// A serial part of all 255s, or a record that is otherwise valid but has zeros there, also
		// yields an empty serial.
		assertEquals("", read("[129,5,0,26,208,0,255,255,255,255]").getSerialNumber());
		assertEquals("", read("[129,5,0,26,208,0,0,0,27,206]").getSerialNumber());
	}
}
