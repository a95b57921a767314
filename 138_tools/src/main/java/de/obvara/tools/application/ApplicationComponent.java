package de.obvara.tools.application;

import de.obvara.tools.component.ComponentInfo;
import de.obvara.tools.component.SingletonProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * The {@link ComponentInfo} of the running application: class, family, name and version, read
 * from configuration and from the manifest of the application's jar. Its name is the namespace
 * of the application's properties (see {@link #prefixProperty(String)}).
 */
@SingletonProvider
public class ApplicationComponent extends ComponentInfo {

	/**
	 * get() always returns this instance; the public constructor makes separate ones.
	 */
	private static final ApplicationComponent Instance = new ApplicationComponent();

	public static ApplicationComponent get() {
		return Instance;
	}

	private String applicationClass = "";

	private String applicationFamily = "application";

	private String build;

	private boolean childrenCreated;

	private String timestamp;

	public ApplicationComponent() {
		// Defaults: name "application", version "1.0.0".
		super("application", "1.0.0");
	}

	/**
	 * Add a child for each component (jar) on the class path that names itself in its manifest
	 * ("Implementation-Title" or "Bundle-Name" with a version).
	 */
	public synchronized void createChildren() {
		// The flag is set before scanning. A failed scan is therefore not retried, and a second
		// call adds no duplicate children.
		if (childrenCreated) {
			return;
		}
		childrenCreated = true;
		Set<String> seen = new HashSet<>();
		try {
			// The context loader sees the application's jars. The class's own loader is the
			// fallback for threads that have none.
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if (loader == null) {
				loader = ApplicationComponent.class.getClassLoader();
			}
			Enumeration<URL> manifests = loader.getResources("META-INF/MANIFEST.MF");
			while (manifests.hasMoreElements()) {
				URL url = manifests.nextElement();
				try (InputStream is = url.openStream()) {
					Attributes attributes = new Manifest(is).getMainAttributes();
					String title = attributes.getValue("Implementation-Title");
					if (title == null) {
						title = attributes.getValue("Bundle-Name");
					}
					String version = attributes.getValue("Implementation-Version");
					if (version == null) {
						version = attributes.getValue("Bundle-Version");
					}
					// Title and version together decide duplicates. The same jar found twice adds
					// one child; two versions of one title add two.
					if (title != null && seen.add(title + " " + version)) {
						addChild(new ComponentInfo(title, version));
					}
				} catch (IOException e) {
					// skip unreadable manifest
				}
			}
		} catch (IOException e) {
			// no children
		}
	}

	public String getApplicationClass() {
		return applicationClass;
	}

	public String getApplicationFamily() {
		return applicationFamily;
	}

	public String getBuild() {
		return build;
	}

	public String getMajor() {
		return versionPart(0);
	}

	public String getMicro() {
		return versionPart(2);
	}

	public String getMinor() {
		return versionPart(1);
	}

	public String getTimestamp() {
		return timestamp;
	}

	/**
	 * <code>key</code> in the namespace of this application: "(name).(key)".
	 */
	public String prefixProperty(String key) {
		return getName() + "." + key;
	}

	/**
	 * Read version, build and timestamp from the manifest of the jar holding the application
	 * class (where present).
	 */
	public void read() {
		// With no application class configured, the configured values stay as they are.
		if (applicationClass == null || applicationClass.isEmpty()) {
			return;
		}
		try {
			// initialize is false: only package and code source are needed, so static initializers
			// are not run.
			Class<?> clazz = Class.forName(applicationClass, false, ApplicationComponent.class.getClassLoader());
			Package pkg = clazz.getPackage();
			if (pkg != null && pkg.getImplementationVersion() != null) {
				setVersion(pkg.getImplementationVersion());
			}
			URL location = clazz.getProtectionDomain().getCodeSource() == null ? null
					: clazz.getProtectionDomain().getCodeSource().getLocation();
			// Only a jar has a manifest to open here. A class loaded from a directory keeps the
			// configured build and timestamp.
			if (location != null && location.getPath().endsWith(".jar")) {
				// toURI() decodes escapes such as %20 in the path, which getPath() would keep.
				try (java.util.jar.JarFile jar = new java.util.jar.JarFile(new java.io.File(location.toURI()))) {
					Manifest manifest = jar.getManifest();
					if (manifest != null) {
						Attributes attributes = manifest.getMainAttributes();
						if (attributes.getValue("Implementation-Build") != null) {
							build = attributes.getValue("Implementation-Build");
						}
						if (attributes.getValue("Build-Timestamp") != null) {
							timestamp = attributes.getValue("Build-Timestamp");
						}
					}
				}
			}
		} catch (Exception e) {
			// keep configured values
		}
	}

	public void setApplicationClass(String applicationClass) {
		this.applicationClass = applicationClass;
	}

	public void setApplicationFamily(String applicationFamily) {
		this.applicationFamily = applicationFamily;
	}

	public void setBuild(String build) {
		this.build = build;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	protected String versionPart(int index) {
		String version = getVersion();
		if (version == null) {
			return null;
		}
		// Splits on dots and hyphens. "2.4.1-SNAPSHOT" gives major "2", minor "4" and micro "1"; a
		// missing part is null.
		String[] parts = version.split("[.\\-]");
		return index < parts.length ? parts[index] : null;
	}

}
