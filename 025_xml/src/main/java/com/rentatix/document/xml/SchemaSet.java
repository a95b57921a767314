package com.rentatix.document.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;

/**
 * A named set of XML schemas in a file or directory, used to validate XML documents. With a root
 * schema only that one is compiled (it includes or imports the others), else every ".xsd" file of
 * the directory. Schemas referenced by relative location are resolved within the set.
 */
public class SchemaSet implements LSResourceResolver {

	private final String name;

	private final File path;

	private final String rootSchema;

	/**
	 * @param name
	 *            the name the set is registered by
	 * @param path
	 *            a schema file or a directory of schemas
	 * @param rootSchema
	 *            the file name of the root schema within the directory, or <code>null</code>
	 */
	public SchemaSet(String name, File path, String rootSchema) {
		super();
		this.name = name;
		this.path = path;
		this.rootSchema = rootSchema;
	}

	/**
	 * @return the directory schemas are resolved in
	 */
	public File getBaseDirectory() {
		// For a single schema file this is its parent; the absolute form keeps a bare file name
		// from giving a null parent.
		return path.isDirectory() ? path : path.getAbsoluteFile().getParentFile();
	}

	public String getName() {
		return name;
	}

	public File getPath() {
		return path;
	}

	public String getRootSchema() {
		return rootSchema;
	}

	/**
	 * @return the schema files to compile
	 */
	public File[] getSchemaFiles() {
		if (!path.isDirectory()) {
			return new File[] { path };
		}
		// An empty root schema name counts as none, so every .xsd file of the directory is
		// compiled.
		if (rootSchema != null && rootSchema.length() > 0) {
			return new File[] { new File(path, rootSchema) };
		}
		// The extension matches case-insensitively, e.g. both a.xsd and B.XSD.
		File[] files = path.listFiles((dir, fileName) -> fileName.toLowerCase()
				.endsWith(".xsd"));
		// listFiles gives null when the directory cannot be read; an empty array is returned
		// instead.
		if (files == null) {
			return new File[0];
		}
		// Sorted so that the compile order does not depend on the file system's listing order.
		Arrays.sort(files);
		return files;
	}

	/**
	 * @return the sources of the schemas to compile
	 */
	public Source[] getSources() {
		List<Source> sources = new ArrayList<Source>();
		for (File file : getSchemaFiles()) {
			sources.add(new StreamSource(file));
		}
		return sources.toArray(new Source[sources.size()]);
	}

	/**
	 * Resolve a schema referenced by a relative location to the file within the set.
	 * <code>null</code> (resolution by the parser) for anything outside the set.
	 */
	@Override
	public LSInput resolveResource(String type, String namespaceURI,
			String publicId, String systemId, String baseURI) {
		if (systemId == null) {
			return null;
		}
		File file;
		try {
			URI uri = new URI(systemId);
			// Absolute references such as http: or file: URIs are left to the parser.
			if (uri.isAbsolute()) {
				return null;
			}
			URI base = baseURI != null ? new URI(baseURI) : null;
			// Against a file base, the reference resolves relative to the including schema;
			// otherwise relative to the set's directory.
			if (base != null && "file".equalsIgnoreCase(base.getScheme())) {
				file = new File(base.resolve(uri));
			} else {
				file = new File(getBaseDirectory(), uri.getPath());
			}
		} catch (Exception e) {
			file = new File(getBaseDirectory(), systemId);
		}
		// A missing file falls back to the parser's own resolution.
		if (!file.isFile()) {
			return null;
		}
		try {
			DOMImplementationLS ls = (DOMImplementationLS) DOMImplementationRegistry
					.newInstance().getDOMImplementation("LS");
			LSInput input = ls.createLSInput();
			input.setByteStream(new FileInputStream(file));
			// With the file's URI as systemId, nested relative references resolve against this
			// file.
			input.setSystemId(file.toURI().toString());
			input.setPublicId(publicId);
			return input;
		} catch (FileNotFoundException e) {
			return null;
		} catch (ClassNotFoundException | InstantiationException
				| IllegalAccessException | ClassCastException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	@Override
	public String toString() {
		return "SchemaSet[" + name + ", " + path + "]";
	}

}
