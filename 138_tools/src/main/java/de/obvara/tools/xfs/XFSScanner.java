package de.obvara.tools.xfs;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

/**
 * Finds the resources below a root path on the class path (in directories
 * and jar files) whose path matches a regular expression.
 */
public class XFSScanner {

	/**
	 * Receives each resource found.
	 */
	@FunctionalInterface
	public interface IVisitor {

		public void visit(IXFSNode node) throws IOException;
	}

	private static class Node implements IXFSNode {

		private final String path;

		private final String name;

		Node(String fullPath) {
			// For "conf/a/x.xml" path is "conf/a/" and name "x.xml"; without a slash lastIndexOf
			// gives -1, so path is empty and name is the whole string.
			int slash = fullPath.lastIndexOf('/');
			this.path = fullPath.substring(0, slash + 1);
			this.name = fullPath.substring(slash + 1);
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getPath() {
			return path;
		}

		@Override
		public String toString() {
			return path + name;
		}
	}

	private ClassLoader classLoader;

	private String pattern = ".*"; //$NON-NLS-1$

	private String rootPath = ""; //$NON-NLS-1$

	public XFSScanner() {
		super();
	}

	private void collectDirectory(File dir, String path, Set<String> result) {
		File[] children = dir.listFiles();
		// listFiles returns null when dir is not a readable directory; such an entry adds nothing.
		if (children == null) {
			return;
		}
		for (File child : children) {
			// Paths are built relative to the class path root, in the same form as jar entry
			// names, so both sources match the same pattern.
			String childPath = path + "/" + child.getName(); //$NON-NLS-1$
			if (child.isDirectory()) {
				collectDirectory(child, childPath, result);
			} else {
				result.add(childPath);
			}
		}
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	public String getPattern() {
		return pattern;
	}

	public String getRootPath() {
		return rootPath;
	}

	/**
	 * Call {@code visitor} for each resource found, in path order.
	 * 
	 * @param visitor
	 * @throws IOException
	 */
	public void scan(IVisitor visitor) throws IOException {
		ClassLoader loader = classLoader == null ? Thread.currentThread()
				.getContextClassLoader() : classLoader;
		String root = rootPath == null ? "" : rootPath.replace('\\', '/'); //$NON-NLS-1$
		// Slashes are stripped at both ends: getResources takes names without a leading slash, and
		// "/" is added back when jar entries are compared.
		while (root.startsWith("/")) { //$NON-NLS-1$
			root = root.substring(1);
		}
		while (root.endsWith("/")) { //$NON-NLS-1$
			root = root.substring(0, root.length() - 1);
		}
		Pattern regex = Pattern.compile(pattern);
		// A set, so a resource present under several class path entries is visited once.
		Set<String> paths = new LinkedHashSet<>();
		Enumeration<URL> urls = loader.getResources(root);
		while (urls.hasMoreElements()) {
			URL url = urls.nextElement();
			// URLs with protocols other than file and jar contribute nothing.
			if ("file".equals(url.getProtocol())) { //$NON-NLS-1$
				try {
					collectDirectory(new File(url.toURI()), root, paths);
				} catch (URISyntaxException | IllegalArgumentException e) {
					throw new IOException("invalid resource URL " + url, e); //$NON-NLS-1$
				}
			} else if ("jar".equals(url.getProtocol())) { //$NON-NLS-1$
				URLConnection connection = url.openConnection();
				if (connection instanceof JarURLConnection) {
					JarURLConnection jarConnection = (JarURLConnection) connection;
					// Without caching the JarFile is not shared, so closing it below does not
					// close it for other users of the URL.
					jarConnection.setUseCaches(false);
					try (JarFile jarFile = jarConnection.getJarFile()) {
						Enumeration<JarEntry> entries = jarFile.entries();
						while (entries.hasMoreElements()) {
							JarEntry entry = entries.nextElement();
							if (!entry.isDirectory()
									&& entry.getName().startsWith(root + "/")) { //$NON-NLS-1$
								paths.add(entry.getName());
							}
						}
					}
				}
			}
		}
		// Sorted so the visit order is path order. The pattern must match the whole path (matches,
		// not find), for example "conf/.*\\.xml".
		for (String path : new java.util.TreeSet<>(paths)) {
			if (regex.matcher(path).matches()) {
				visitor.visit(new Node(path));
			}
		}
	}

	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}
}
