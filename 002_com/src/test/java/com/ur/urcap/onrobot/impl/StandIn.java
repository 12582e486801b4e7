package com.ur.urcap.onrobot.impl;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import standin.pendant.Pendant;

/**
 * The bundle as the pendant stand-in starts it, with the controller stand-in, once for a test
 * class (each runs in a JVM of its own), and what a user of the pendant sees and does.
 */
class StandIn {

	static final File GRIPPER_PROPERTIES = new File("/home/onrobot/onrobot.gripper.properties");

	static Pendant pendant;

	static void start() throws Exception {
		Locale.setDefault(Locale.UK);
		pendant = Pendant.start(System.getProperty("bundle.jar"));
	}

	static List<String> run(String... commands) throws Exception {
		List<String> out = new ArrayList<String>();
		for (String command : commands) {
			out.addAll(pendant.execute(command));
		}
		return out;
	}

	/**
	 * The open view's element with this id, as show prints it.
	 */
	static String element(String id) throws Exception {
		for (String line : run("show")) {
			if (line.startsWith(id + " ")) {
				return line;
			}
		}
		throw new AssertionError("No element " + id);
	}

	/**
	 * The quoted text of a label, text field or button of the open view.
	 */
	static String text(String id) throws Exception {
		String line = element(id);
		return line.substring(line.indexOf('"') + 1, line.lastIndexOf('"'));
	}

	static String script() throws Exception {
		return String.join("\n", run("script"));
	}

	/**
	 * Loads an installation saved with these data model lines ("key=Type:value").
	 */
	static void loadInstallation(String... lines) throws Exception {
		File file = File.createTempFile("installation", ".properties");
		file.deleteOnExit();
		Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		run("load " + file);
	}

	/**
	 * The installation's data model as saved now: key to "Type:value".
	 */
	static Properties savedInstallation() throws Exception {
		File file = File.createTempFile("installation", ".properties");
		file.deleteOnExit();
		run("save " + file);
		Properties saved = new Properties();
		try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			saved.load(in);
		}
		return saved;
	}

	/**
	 * Opens the installation node's view; its first opening lets the data model be written only
	 * after a moment.
	 */
	static void openInstallation() throws Exception {
		run("open installation");
		Thread.sleep(300);
	}

	/**
	 * Starts from the plug-in's defaults: an installation saved for the other gripper model.
	 */
	static void defaultInstallation(String otherModel) throws Exception {
		loadInstallation("installationNode.dataModel.model.id=String:" + otherModel);
	}

	static void waitFor(String what, Callable<Boolean> condition, long seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("Waited " + seconds + " s for " + what);
			}
			Thread.sleep(100);
		}
	}

	/**
	 * The plug-in's windows on the screen: class name and title.
	 */
	static List<String> shownWindows() {
		List<String> shown = new ArrayList<String>();
		for (Frame f : Frame.getFrames()) {
			if (f.isShowing()) {
				shown.add(f.getClass().getSimpleName() + ":" + f.getTitle());
			}
		}
		return shown;
	}

	static JFrame header() {
		for (Frame f : Frame.getFrames()) {
			if (f.isShowing() && "OR Header View".equals(f.getTitle()) && f.getClass() == JFrame.class) {
				return (JFrame) f;
			}
		}
		throw new AssertionError("The header is not shown");
	}

	/**
	 * The header's buttons: the status LED, then the logo.
	 */
	static JButton headerButton(int index) {
		return (JButton) header().getContentPane().getComponent(index);
	}

	/**
	 * The colour in the middle of the header's LED.
	 */
	static int ledColour() throws Exception {
		Icon icon = headerButton(0).getIcon();
		if (icon == null) {
			return -1;
		}
		BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
		icon.paintIcon(null, image.getGraphics(), 0, 0);
		return image.getRGB(icon.getIconWidth() / 2, icon.getIconHeight() / 2) & 0xFFFFFF;
	}

	static final int GREEN = 0x00c000;
	static final int GREY = 0x808080;

	/**
	 * Clicks a button as the user does, without waiting for what it opens.
	 */
	static void click(final AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	/**
	 * The shown dialog of this name, once it is there.
	 */
	static JDialog dialog(final String name) throws Exception {
		final JDialog[] found = new JDialog[1];
		waitFor("dialog " + name, () -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && name.equals(w.getName())) {
					found[0] = (JDialog) w;
					return true;
				}
			}
			return false;
		}, 60);
		return found[0];
	}

	/**
	 * Clicks one of the dialog's buttons and waits until the dialog has closed.
	 */
	static void closeDialog(final JDialog dialog, String buttonText) throws Exception {
		click(button(dialog, buttonText));
		waitFor(dialog.getName() + " to close", () -> !dialog.isShowing(), 60);
	}

	/**
	 * The texts of the labels and text areas in a window, in their order.
	 */
	static List<String> texts(Container c) {
		List<String> texts = new ArrayList<String>();
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel) {
				texts.add(((JLabel) child).getText());
			} else if (child instanceof JTextComponent) {
				texts.add(((JTextComponent) child).getText());
			}
			if (child instanceof Container) {
				texts.addAll(texts((Container) child));
			}
		}
		return texts;
	}

	/**
	 * The first component of this type in a window that passes the test, or null.
	 */
	static <T> T find(Container c, Class<T> type, Predicate<T> test) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static AbstractButton button(Container c, String text) {
		return find(c, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/**
	 * Inserts and opens a program node ("grip" or "tcp"); returns its number.
	 */
	static int insertAndOpen(String kind) throws Exception {
		String inserted = run("insert " + kind).get(0);
		int n = Integer.parseInt(inserted.substring("node ".length(), inserted.indexOf(':')));
		run("open node " + n);
		return n;
	}

	/**
	 * A program node's title, with " (undefined)" where it is not defined.
	 */
	static String title(int node) throws Exception {
		String line = run("nodes").get(node - 1);
		return line.substring(line.indexOf(": ") + 2);
	}

	static void assertContains(String text, String part) {
		assertTrue("Expected <" + part + "> in:\n" + text, text.contains(part));
	}
}
