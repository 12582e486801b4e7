/*
 * Stand-in for the robot's tool connector I/Os as the pendant reports them (see README), in the
 * order the plug-in indexes them: analog in 2 and 3, digital in 8 and 9, digital out 8 and 9.
 * By default the gripper is present and ready.
 */
package standin.pendant;

import com.ur.urcap.api.domain.io.AnalogIO;
import com.ur.urcap.api.domain.io.DigitalIO;
import com.ur.urcap.api.domain.io.IO;
import com.ur.urcap.api.domain.io.IOFilterFactory;
import com.ur.urcap.api.domain.io.IOModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ToolIOs implements IOModel {

	private final Map<String, IO> ios = new LinkedHashMap<String, IO>();

	ToolIOs() {
		ios.put("analog_in_2", new Analog(1.0));
		ios.put("analog_in_3", new Analog(0.0));
		ios.put("digital_in_8", new Digital(false));
		ios.put("digital_in_9", new Digital(true));
		ios.put("digital_out_8", new Digital(false));
		ios.put("digital_out_9", new Digital(false));
	}

	@Override
	public Collection<IO> getIOs(IOFilterFactory.IOFilter filter) {
		Collection<IO> selected = new ArrayList<IO>();
		for (IO io : ios.values()) {
			if (filter.accept(io)) {
				selected.add(io);
			}
		}
		return selected;
	}

	public Iterable<String> names() {
		return ios.keySet();
	}

	/**
	 * Sets an I/O by name: a number for an analog one, true or false for a digital one.
	 */
	public void set(String name, String value) {
		IO io = ios.get(name);
		if (io == null) {
			throw new IllegalArgumentException("No tool I/O " + name + "; they are " + ios.keySet());
		}
		if (io instanceof Analog) {
			((Analog) io).value = Double.parseDouble(value);
		} else {
			((Digital) io).setValue(Boolean.parseBoolean(value) || "1".equals(value) || "on".equals(value));
		}
	}

	public DigitalIO digital(String name) {
		return (DigitalIO) ios.get(name);
	}

	public double analog(String name) {
		return ((AnalogIO) ios.get(name)).getValue();
	}

	public String get(String name) {
		IO io = ios.get(name);
		return io instanceof Analog ? Double.toString(((Analog) io).getValue()) : Boolean.toString(((Digital) io).getValue());
	}

	private static final class Analog implements AnalogIO {
		private volatile double value;

		Analog(double value) {
			this.value = value;
		}

		@Override
		public boolean isToolIO() {
			return true;
		}

		@Override
		public double getValue() {
			return value;
		}
	}

	private static final class Digital implements DigitalIO {
		private volatile boolean value;

		Digital(boolean value) {
			this.value = value;
		}

		@Override
		public boolean isToolIO() {
			return true;
		}

		@Override
		public boolean getValue() {
			return value;
		}

		@Override
		public void setValue(boolean value) {
			this.value = value;
		}
	}
}
