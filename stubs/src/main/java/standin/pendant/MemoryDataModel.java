/*
 * Stand-in for the pendant's data model of a node (see README): typed values kept in memory,
 * which the stand-in can save to a file and load again as an installation.
 */
package standin.pendant;

import com.ur.urcap.api.domain.data.DataModel;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Keeps a node's values in a sorted in-memory map; a typed get returns the stored value only when
 * its class matches the type asked for, so an int read as a long gives the default. save writes
 * each value as type name, colon and text into a properties file; load rebuilds a model from that
 * form and throws on an unknown type name.
 */
class MemoryDataModel implements DataModel {

	private final Map<String, Object> values = new TreeMap<String, Object>();

	/**
	 * The stored value if it has the type asked for, else the default.
	 */
	private synchronized <T> T get(String key, Class<T> type, T defaultValue) {
		Object value = values.get(key);
		return type.isInstance(value) ? type.cast(value) : defaultValue;
	}

	private synchronized void put(String key, Object value) {
		values.put(key, value);
	}

	@Override
	public boolean get(String key, boolean defaultValue) {
		return get(key, Boolean.class, defaultValue);
	}

	@Override
	public int get(String key, int defaultValue) {
		return get(key, Integer.class, defaultValue);
	}

	@Override
	public long get(String key, long defaultValue) {
		return get(key, Long.class, defaultValue);
	}

	@Override
	public float get(String key, float defaultValue) {
		return get(key, Float.class, defaultValue);
	}

	@Override
	public double get(String key, double defaultValue) {
		return get(key, Double.class, defaultValue);
	}

	@Override
	public String get(String key, String defaultValue) {
		return get(key, String.class, defaultValue);
	}

	@Override
	public void set(String key, boolean value) {
		put(key, value);
	}

	@Override
	public void set(String key, int value) {
		put(key, value);
	}

	@Override
	public void set(String key, long value) {
		put(key, value);
	}

	@Override
	public void set(String key, float value) {
		put(key, value);
	}

	@Override
	public void set(String key, double value) {
		put(key, value);
	}

	@Override
	public void set(String key, String value) {
		put(key, value);
	}

	@Override
	public synchronized boolean isSet(String key) {
		return values.containsKey(key);
	}

	@Override
	public synchronized boolean remove(String key) {
		return values.remove(key) != null;
	}

	/**
	 * Each value is written as its type's simple name, a colon and the value.
	 */
	synchronized void save(Path file) throws IOException {
		Properties p = new Properties();
		for (Map.Entry<String, Object> e : values.entrySet()) {
			p.setProperty(e.getKey(), e.getValue().getClass().getSimpleName() + ":" + e.getValue());
		}
		try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
			p.store(out, "installation");
		}
	}

	static MemoryDataModel load(Path file) throws IOException {
		Properties p = new Properties();
		try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			p.load(in);
		}
		MemoryDataModel model = new MemoryDataModel();
		for (String key : p.stringPropertyNames()) {
			String[] typed = p.getProperty(key).split(":", 2);
			switch (typed[0]) {
			case "Boolean":
				model.put(key, Boolean.valueOf(typed[1]));
				break;
			case "Integer":
				model.put(key, Integer.valueOf(typed[1]));
				break;
			case "Long":
				model.put(key, Long.valueOf(typed[1]));
				break;
			case "Float":
				model.put(key, Float.valueOf(typed[1]));
				break;
			case "Double":
				model.put(key, Double.valueOf(typed[1]));
				break;
			case "String":
				model.put(key, typed[1]);
				break;
			default:
				throw new IOException("Unknown type of " + key + ": " + typed[0]);
			}
		}
		return model;
	}
}
