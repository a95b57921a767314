package de.obvara.tools.bean;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * The standard {@link IBeanContainer} (resolved through the {@link ServiceLocator}). Besides the
 * beans registered explicitly it provides one instance of each class on the class path annotated
 * with {@link BeanComponent} (in the packages {@link #SCAN_PACKAGES}); these are found on first
 * use and created when first looked up.
 */
@SingletonProvider
public class BeanContainer implements IBeanContainer {

	/**
	 * A bean known by id and role; an annotated class is instantiated on first access.
	 */
	protected static class Entry {

		/**
		 * Null until created; if creation fails it stays null and is tried again on the next
		 * access.
		 */
		private Object bean;

		private final String className;

		private final String id;

		private final String role;

		protected Entry(String id, String role, Object bean, String className) {
			this.id = id;
			this.role = role;
			this.bean = bean;
			this.className = className;
		}

		/**
		 * Synchronized so concurrent first lookups create the instance only once.
		 */
		protected synchronized Object getBean() {
			if (bean == null && className != null) {
				try {
					// Initializes the class here, unlike the scan, which only loads it.
					Class<?> clazz = Class.forName(className, true, BeanContainer.getClassLoader());
					Constructor<?> constructor = clazz.getDeclaredConstructor();
					// Lets a class with a non-public no-argument constructor be created.
					constructor.setAccessible(true);
					bean = constructor.newInstance();
				} catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
					// Null is returned; lookups then pass over the entry, as null is an instance
					// of no type.
					PACKAGE.Log.warn("can't create bean '{}' ({})", className, e.toString());
				}
			}
			return bean;
		}
	}

	/**
	 * The packages (as path prefixes) searched for {@link BeanComponent} classes.
	 */
	public static final String[] SCAN_PACKAGES = { "de/obvara/", "com/rentatix/" };

	/**
	 * The class-file form of the annotation type name; finding these bytes lets the scan skip
	 * loading classes that cannot carry it.
	 */
	private static final byte[] ANNOTATION = ("L" + BeanComponent.class.getName().replace('.', '/') + ";")
			.getBytes(StandardCharsets.UTF_8);

	public static IBeanContainer get() {
		return ServiceLocator.get().get(IBeanContainer.class);
	}

	static ClassLoader getClassLoader() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// Threads without a context class loader fall back to the loader of this class.
		return loader == null ? BeanContainer.class.getClassLoader() : loader;
	}

	protected static boolean contains(byte[] data, byte[] pattern) {
		// Plain byte search: 10 data bytes and a 4 byte pattern try offsets 0 to 6; data shorter
		// than the pattern gives false.
		outer: for (int i = 0; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return true;
		}
		return false;
	}

	private final Map<String, Entry> entries = new LinkedHashMap<>();

	private boolean scanned;

	public BeanContainer() {
		super();
	}

	protected void addCandidate(String classPath, byte[] data) {
		if (!contains(data, ANNOTATION)) {
			return;
		}
		// "a/b/C.class" becomes "a.b.C".
		String className = classPath.substring(0, classPath.length() - ".class".length()).replace('/', '.');
		try {
			// Loads without initializing; the annotation check is needed because the bytes may
			// also occur in a class that is not itself annotated.
			Class<?> clazz = Class.forName(className, false, getClassLoader());
			BeanComponent component = clazz.getAnnotation(BeanComponent.class);
			// An entry already under the class name, such as one registered explicitly, is kept.
			if (component != null && !entries.containsKey(className)) {
				entries.put(className, new Entry(className, component.role(), null, className));
			}
		} catch (ClassNotFoundException | LinkageError e) {
			// not loadable here
		}
	}

	protected synchronized List<Entry> getEntries() {
		if (!scanned) {
			// Set before scanning so a failing or reentrant scan is not repeated.
			scanned = true;
			scan();
		}
		// A copy, so callers iterate without the lock while beans are registered or removed.
		return new ArrayList<>(entries.values());
	}

	protected boolean isScanned(String path) {
		for (String prefix : SCAN_PACKAGES) {
			if (path.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public <T> T lookupBean(String id, Class<T> type) {
		List<Entry> all = getEntries();
		for (Entry entry : all) {
			// Id matches win over role matches, even when a role match comes earlier.
			if (entry.id.equals(id)) {
				Object bean = entry.getBean();
				if (type.isInstance(bean)) {
					return type.cast(bean);
				}
			}
		}
		for (Entry entry : all) {
			if (id.equals(entry.role)) {
				Object bean = entry.getBean();
				if (type.isInstance(bean)) {
					return type.cast(bean);
				}
			}
		}
		return null;
	}

	@Override
	public <T> List<T> lookupBeans(String role, Class<T> type) {
		List<T> result = new ArrayList<>();
		for (Entry entry : getEntries()) {
			if (role.equals(entry.role)) {
				Object bean = entry.getBean();
				if (type.isInstance(bean)) {
					result.add(type.cast(bean));
				}
			}
		}
		return result;
	}

	@Override
	public synchronized void registerBean(String id, String role, Object bean) {
		// Replaces any entry of that id, including one found by the scan.
		entries.put(id, new Entry(id, role, bean, null));
	}

	/**
	 * Find the annotated classes in the class path entries (directories and jars) holding the
	 * scanned packages.
	 */
	protected void scan() {
		Set<String> roots = new LinkedHashSet<>();
		try {
			for (String prefix : SCAN_PACKAGES) {
				Enumeration<URL> urls = getClassLoader().getResources(prefix);
				while (urls.hasMoreElements()) {
					URL url = urls.nextElement();
					String text = url.toString();
					// Cuts the package prefix off the resource URL: "jar:file:/x/a.jar!/p/" gives
					// "jar:file:/x/a.jar!/", "file:/x/classes/p/" gives "file:/x/classes/"; the
					// set merges roots holding several packages.
					roots.add(text.substring(0, text.length() - prefix.length()));
				}
			}
		} catch (IOException e) {
			PACKAGE.Log.warn("bean scan failed ({})", e.toString());
		}
		for (String root : roots) {
			try {
				if (root.startsWith("jar:") && root.endsWith("!/")) {
					// Strips "jar:" and "!/" to get the jar file URI; roots of other schemes are
					// skipped.
					scanJar(new File(URI.create(root.substring(4, root.length() - 2))));
				} else if (root.startsWith("file:")) {
					scanDirectory(Paths.get(URI.create(root)));
				}
			} catch (IOException | IllegalArgumentException e) {
				// A failing root is logged and the scan goes on with the next.
				PACKAGE.Log.debug("bean scan of {} failed ({})", root, e.toString());
			}
		}
	}

	protected void scanDirectory(Path root) throws IOException {
		for (String prefix : SCAN_PACKAGES) {
			Path dir = root.resolve(prefix);
			if (!Files.isDirectory(dir)) {
				continue;
			}
			try (Stream<Path> files = Files.walk(dir)) {
				for (Path file : (Iterable<Path>) files::iterator) {
					if (file.toString().endsWith(".class")) {
						// Relative path with '/' separators, so the class name comes out the same
						// on every platform.
						String classPath = root.relativize(file).toString().replace(File.separatorChar, '/');
						addCandidate(classPath, Files.readAllBytes(file));
					}
				}
			}
		}
	}

	protected void scanJar(File file) throws IOException {
		try (JarFile jar = new JarFile(file)) {
			Enumeration<JarEntry> jarEntries = jar.entries();
			while (jarEntries.hasMoreElements()) {
				JarEntry entry = jarEntries.nextElement();
				// Jars list all entries, so only those under a scanned package are read.
				if (entry.getName().endsWith(".class") && isScanned(entry.getName())) {
					try (InputStream is = jar.getInputStream(entry)) {
						addCandidate(entry.getName(), is.readAllBytes());
					}
				}
			}
		}
	}

	@Override
	public synchronized void unregisterBean(String id) {
		entries.remove(id);
	}

}
