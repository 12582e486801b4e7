/*
 * Stand-in for the teach pendant, which is not rebuilt here (see README). It does the pendant's
 * part for the plug-in bundle and no more: it runs the bundle in an OSGi framework (Apache Felix),
 * exports the plug-in API and the libraries the bundle uses into it, announces the pendant's
 * Builder service once the bundle has started, and takes the plug-in's services back. It creates
 * the installation node and the program nodes, shows their views as typed commands on standard
 * input (see help) and builds the program's script.
 */
package standin.pendant;

import com.ur.injection.Builder;
import com.ur.urcap.api.contribution.DaemonContribution;
import com.ur.urcap.api.contribution.DaemonService;
import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.contribution.InstallationNodeService;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.ProgramNodeService;
import com.ur.urcap.api.domain.URCapAPIFacade;
import com.ur.urcap.api.domain.script.ScriptWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

import standin.controller.Controller;

public class Pendant {

	/**
	 * The packages the pendant exports to plug-ins: its API and the libraries it ships.
	 */
	private static final String EXPORTED_PACKAGES = String.join(",",
			"com.ur.injection",
			"com.ur.urcap.api.contribution",
			"com.ur.urcap.api.domain",
			"com.ur.urcap.api.domain.data",
			"com.ur.urcap.api.domain.io",
			"com.ur.urcap.api.domain.script",
			"com.ur.urcap.api.ui.annotation",
			"com.ur.urcap.api.ui.component",
			"org.springframework.beans",
			"org.springframework.beans.factory",
			"org.springframework.beans.factory.config",
			"org.springframework.beans.factory.xml",
			"org.springframework.context",
			"org.springframework.context.support",
			"org.springframework.util",
			"org.apache.commons.lang.text",
			"javax.media.j3d",
			"javax.vecmath",
			"com.sun.j3d.loaders",
			"com.sun.j3d.utils.behaviors.mouse",
			"com.sun.j3d.utils.geometry",
			"com.sun.j3d.utils.universe");

	public static final String DEFAULT_BUNDLE = "002_com/target/gripper-com-1.0.0.jar";

	private final Framework framework;
	private final Bundle bundle;
	final PendantAPI api;
	final InstallationNodeService installationNodeService;
	final List<ProgramNodeService> programNodeServices = new ArrayList<ProgramNodeService>();
	final DaemonService daemonService;
	private File daemonFolder;

	private MemoryDataModel installationModel;
	private InstallationNodeContribution installation;
	private View installationView;
	private final List<ProgramNodeContribution> nodes = new ArrayList<ProgramNodeContribution>();
	private final List<View> nodeViews = new ArrayList<View>();
	/**
	 * The node whose view is open: the installation, a program node, or null.
	 */
	private Object openNode;
	private View openView;
	private Controller controller;

	/**
	 * Starts the framework and the bundle at the given path, as the pendant does when it boots.
	 * The control box generation is the system property polyscope.generation (g3 unless it says
	 * g5), the pendant's software version the property pendant.version (3.5 when not set).
	 */
	public Pendant(String bundlePath) throws Exception {
		if (!"g5".equals(System.getProperty("polyscope.generation"))) {
			System.setProperty("polyscope.generation", "g3");
		}
		api = new PendantAPI(System.getProperty("pendant.version", "3.5"));

		Map<String, String> config = new HashMap<String, String>();
		config.put("org.osgi.framework.storage", Files.createTempDirectory("pendant-felix").toString());
		config.put("org.osgi.framework.storage.clean", "onFirstInit");
		config.put("org.osgi.framework.system.packages.extra", EXPORTED_PACKAGES);
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();

		bundle = context.installBundle(new File(bundlePath).toURI().toString());
		bundle.start();
		URCapAPIFacade.setURCapAPI(api);
		context.registerService(Builder.class, new Builder() {
		}, null);

		installationNodeService = service(context, InstallationNodeService.class).get(0);
		programNodeServices.addAll(service(context, ProgramNodeService.class));
		daemonService = service(context, DaemonService.class).get(0);
		daemonService.init(new DaemonContribution() {
			@Override
			public void installResource(URL url) {
				daemonFolder = installFolder(url.getPath());
			}
		});
	}

	private static <S> List<S> service(BundleContext context, Class<S> type) throws Exception {
		List<S> services = new ArrayList<S>();
		for (ServiceReference<S> reference : context.getServiceReferences(type, null)) {
			services.add(context.getService(reference));
		}
		if (services.isEmpty()) {
			throw new IllegalStateException("The bundle registered no " + type.getSimpleName());
		}
		return services;
	}

	/**
	 * Copies a folder of the bundle into a folder of the pendant's own.
	 */
	private File installFolder(String folder) {
		try {
			Path target = Files.createTempDirectory("pendant-daemon");
			Enumeration<URL> entries = bundle.findEntries(folder, "*", false);
			while (entries != null && entries.hasMoreElements()) {
				URL entry = entries.nextElement();
				InputStream in = entry.openStream();
				try {
					Files.copy(in, target.resolve(new File(entry.getPath()).getName()), StandardCopyOption.REPLACE_EXISTING);
				} finally {
					in.close();
				}
			}
			return target.toFile();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot install " + folder, e);
		}
	}

	/**
	 * What the bundle registered, one line each.
	 */
	public List<String> describeServices() {
		List<String> lines = new ArrayList<String>();
		lines.add("InstallationNodeService: title=" + installationNodeService.getTitle());
		for (ProgramNodeService s : programNodeServices) {
			lines.add("ProgramNodeService: id=" + s.getId() + " title=" + s.getTitle());
		}
		String executable = new File(daemonService.getExecutable().getPath()).getName();
		lines.add("DaemonService: executable=" + executable + " installed="
				+ (daemonFolder != null && new File(daemonFolder, executable).isFile()));
		return lines;
	}

	/**
	 * Loads an installation: the installation node is created anew with this data model.
	 */
	void loadInstallation(MemoryDataModel model) throws IOException {
		if (openNode == installation && installation != null) {
			close();
		}
		installationModel = model;
		installation = installationNodeService.createInstallationNode(api, model);
		api.installationNode = installation;
		installationView = new View(installationNodeService.getHTML(), installation);
	}

	private void close() {
		if (openNode instanceof InstallationNodeContribution) {
			((InstallationNodeContribution) openNode).closeView();
		} else if (openNode instanceof ProgramNodeContribution) {
			((ProgramNodeContribution) openNode).closeView();
		}
		openNode = null;
		openView = null;
	}

	private View view() {
		if (openView == null) {
			throw new IllegalArgumentException("No view is open");
		}
		return openView;
	}

	private ProgramNodeService programNodeService(String name) {
		for (ProgramNodeService s : programNodeServices) {
			boolean tcp = (s.getId() + s.getTitle()).toUpperCase().contains("TCP");
			if (s.getId().equals(name) || (name.equals("tcp") && tcp) || (name.equals("grip") && !tcp)) {
				return s;
			}
		}
		throw new IllegalArgumentException("No program node " + name);
	}

	/**
	 * The program's script: the installation node's, then each program node's.
	 */
	private List<String> script() {
		final StringBuilder script = new StringBuilder();
		ScriptWriter writer = new ScriptWriter() {
			@Override
			public void appendLine(String line) {
				script.append(line).append('\n');
			}
		};
		// Each writer line is appended on its own, with nothing put around the installation's and
		// the nodes' lines; the pendant instead builds a whole program, putting the program nodes'
		// script inside the program's own function.
		installation.generateScript(writer);
		for (ProgramNodeContribution node : nodes) {
			node.generateScript(writer);
		}
		return Arrays.asList(script.toString().split("\n", -1));
	}

	public static final String HELP = String.join("\n",
			"open installation      open the installation node's view",
			"insert grip|tcp        insert a gripper or a TCP program node",
			"open node N            open program node N (from 1)",
			"close                  close the open view",
			"show                   every element of the open view with its state",
			"type ID TEXT           set a text field and change it",
			"check ID on|off        set a check box",
			"pick ID                select a radio button of its group",
			"choose ID INDEX        select an item of a drop-down list (from 0)",
			"press ID / release ID  press or release a button",
			"nodes                  each program node's title and whether it is defined",
			"script                 the program's script",
			"io [NAME VALUE]        the tool I/Os, or set one",
			"robotmode MODE         the robot mode the controller reports (RUNNING, POWER_OFF, ...)",
			"running true|false     whether the controller reports a program running",
			"gripper firmware X.Y.Z the gripper's firmware version",
			"gripper model RG2|RG6  the gripper's model",
			"save FILE / load FILE  save the installation, or load one",
			"quit");

	/**
	 * Runs one command of the user's.
	 *
	 * @return what the pendant shows in answer
	 */
	public List<String> execute(String line) throws Exception {
		String[] words = line.trim().split("\\s+", 3);
		String arg1 = words.length > 1 ? words[1] : "";
		String arg2 = words.length > 2 ? words[2] : "";
		List<String> out = new ArrayList<String>();
		switch (words[0]) {
		case "open":
			close();
			if (arg1.equals("installation")) {
				openView = installationView;
				openNode = installation;
				installation.openView();
			} else if (arg1.equals("node")) {
				int n = Integer.parseInt(arg2) - 1;
				openView = nodeViews.get(n);
				openNode = nodes.get(n);
				nodes.get(n).openView();
			} else {
				throw new IllegalArgumentException("open installation, or open node N");
			}
			break;
		case "insert":
			ProgramNodeService service = programNodeService(arg1);
			// A node's data model lives only in memory: save and load cover just the
			// installation's model, while the pendant also keeps program nodes' data in a program
			// file it can save and load.
			ProgramNodeContribution node = service.createNode(api, new MemoryDataModel());
			nodes.add(node);
			nodeViews.add(new View(service.getHTML(), node));
			out.add("node " + nodes.size() + ": " + node.getTitle());
			break;
		case "close":
			close();
			break;
		case "show":
			out.addAll(view().describe());
			break;
		case "type":
			view().type(arg1, arg2);
			break;
		case "check":
			view().check(arg1, arg2.equals("on"));
			break;
		case "pick":
			view().pick(arg1);
			break;
		case "choose":
			view().choose(arg1, Integer.parseInt(arg2));
			break;
		case "press":
			view().press(arg1);
			break;
		case "release":
			view().release(arg1);
			break;
		case "nodes":
			for (int i = 0; i < nodes.size(); i++) {
				out.add((i + 1) + ": " + nodes.get(i).getTitle() + (nodes.get(i).isDefined() ? "" : " (undefined)"));
			}
			break;
		case "script":
			out.addAll(script());
			break;
		case "io":
			if (!arg1.isEmpty()) {
				api.toolIOs.set(arg1, arg2);
			}
			for (String name : api.toolIOs.names()) {
				out.add(name + " " + api.toolIOs.get(name));
			}
			break;
		case "robotmode":
			controller.robotMode = arg1;
			break;
		case "running":
			controller.programRunning = Boolean.parseBoolean(arg1);
			break;
		case "gripper":
			if (arg1.equals("firmware")) {
				controller.firmware = arg2;
			} else if (arg1.equals("model")) {
				controller.model = arg2;
			} else {
				throw new IllegalArgumentException("gripper firmware X.Y.Z, or gripper model RG2|RG6");
			}
			out.add("gripper record " + controller.record());
			break;
		case "save":
			installationModel.save(Paths.get(arg1));
			break;
		case "load":
			loadInstallation(MemoryDataModel.load(Paths.get(arg1)));
			break;
		case "help":
			out.add(HELP);
			break;
		case "":
			break;
		default:
			throw new IllegalArgumentException("Unknown command: " + words[0] + " (try help)");
		}
		return out;
	}

	public Class<?> loadBundleClass(String name) throws ClassNotFoundException {
		return bundle.loadClass(name);
	}

	public void stop() throws Exception {
		framework.stop();
		framework.waitForStop(10000);
	}

	/**
	 * Boots the pendant with the bundle, starts the controller stand-in with it, and loads an empty
	 * installation. The gripper on the tool is the model the machine's gripper properties file
	 * names (RG2 unless it says RG6).
	 */
	public static Pendant start(String bundlePath) throws Exception {
		Pendant pendant = new Pendant(bundlePath);
		String model = "RG2";
		File properties = new File("/home/onrobot/onrobot.gripper.properties");
		if (properties.isFile() && new String(Files.readAllBytes(properties.toPath())).contains("RG6")) {
			model = "RG6";
		}
		pendant.controller = new Controller(pendant.api.toolIOs, model, System.out);
		pendant.controller.start();
		pendant.loadInstallation(new MemoryDataModel());
		return pendant;
	}

	public Controller controller() {
		return controller;
	}

	public static void main(String[] args) throws Exception {
		Pendant pendant = start(args.length > 0 ? args[0] : DEFAULT_BUNDLE);
		System.out.println("Pendant stand-in: polyscope.generation=" + System.getProperty("polyscope.generation")
				+ ", software version " + System.getProperty("pendant.version", "3.5"));
		for (String line : pendant.describeServices()) {
			System.out.println(line);
		}
		System.out.println("Type help for the commands.");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
			try {
				for (String answer : pendant.execute(line)) {
					System.out.println(answer);
				}
			} catch (Exception e) {
				System.out.println("error: " + e.getMessage());
			}
		}
		System.exit(0);
	}
}
