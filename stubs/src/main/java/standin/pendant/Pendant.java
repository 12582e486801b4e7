/*
 * Stand-in for the teach pendant, which is not rebuilt here (see README). It does the pendant's
 * part for the plug-in bundle and no more: it runs the bundle in an OSGi framework (Apache Felix),
 * exports the plug-in API and the libraries the bundle uses into it, announces the pendant's
 * Builder service once the bundle has started, and takes the plug-in's services back.
 */
package standin.pendant;

import com.ur.injection.Builder;
import com.ur.urcap.api.contribution.DaemonContribution;
import com.ur.urcap.api.contribution.DaemonService;
import com.ur.urcap.api.contribution.InstallationNodeService;
import com.ur.urcap.api.contribution.ProgramNodeService;
import com.ur.urcap.api.domain.URCapAPIFacade;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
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

	public Class<?> loadBundleClass(String name) throws ClassNotFoundException {
		return bundle.loadClass(name);
	}

	public void stop() throws Exception {
		framework.stop();
		framework.waitForStop(10000);
	}

	public static void main(String[] args) throws Exception {
		Pendant pendant = new Pendant(args.length > 0 ? args[0] : DEFAULT_BUNDLE);
		System.out.println("Pendant stand-in: polyscope.generation=" + System.getProperty("polyscope.generation")
				+ ", software version " + System.getProperty("pendant.version", "3.5"));
		for (String line : pendant.describeServices()) {
			System.out.println(line);
		}
	}
}
