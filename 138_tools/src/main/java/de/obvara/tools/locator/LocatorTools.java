package de.obvara.tools.locator;

import de.obvara.tools.charset.ICharsetSupport;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.file.TempTools;
import de.obvara.tools.file.WildcardMatch;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.stream.StreamTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

/**
 * Helpers for creating {@link ILocator} instances and for reading, writing,
 * copying and hashing their content.
 */
public class LocatorTools {

	/**
	 * The separator between several locations in one string.
	 */
	public static final String LOCATION_SEPARATOR = ";"; //$NON-NLS-1$

	/**
	 * Check that the content of {@code locator} has the digest {@code hash}:
	 * an {@link IDigest}, a string "algorithm:hex" or a hex string of a
	 * SHA-256 digest.
	 * 
	 * @param locator
	 * @param hash
	 * @throws IOException
	 *             If the content can not be read or does not match
	 */
	public static void checkHash(ILocator locator, Object hash)
			throws IOException {
		// A null hash means there is nothing to check.
		if (hash == null) {
			return;
		}
		String algorithmName;
		byte[] expected;
		if (hash instanceof IDigest) {
			algorithmName = ((IDigest) hash).getAlgorithmName();
			expected = ((IDigest) hash).getBytes();
		} else if (hash instanceof byte[]) {
			algorithmName = "SHA-256"; //$NON-NLS-1$
			expected = (byte[]) hash;
		} else {
			String value = String.valueOf(hash).trim();
			// The last colon separates the algorithm from the hex digits, so "SHA-1:ab12" gives
			// algorithm "SHA-1" and bytes {0xab, 0x12}. Without a colon, the whole string is taken
			// as a SHA-256 digest.
			int colon = value.lastIndexOf(':');
			if (colon == -1) {
				algorithmName = "SHA-256"; //$NON-NLS-1$
			} else {
				algorithmName = value.substring(0, colon);
				value = value.substring(colon + 1);
			}
			try {
				// Odd length or non-hex characters make parseHex throw; that is reported as
				// IOException.
				expected = HexFormat.of().parseHex(value.toLowerCase());
			} catch (IllegalArgumentException e) {
				throw new IOException("invalid hash '" + hash + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// An IDigest without an algorithm name is checked as SHA-256.
		if (algorithmName == null) {
			algorithmName = "SHA-256"; //$NON-NLS-1$
		}
		IDigest digest = digest(locator, algorithmName);
		// The whole arrays are compared, so a digest of a different length never matches.
		if (!Arrays.equals(expected, digest.getBytes())) {
			throw new IOException("hash of '" + locator.getFullName() //$NON-NLS-1$
					+ "' does not match"); //$NON-NLS-1$
		}
	}

	/**
	 * Copy the content of {@code source} to {@code destination}.
	 * 
	 * @param source
	 * @param destination
	 * @throws IOException
	 */
	public static void copy(ILocator source, ILocator destination)
			throws IOException {
		// The source is opened first. If the destination cannot be opened, the source stream is
		// closed here so it is not left open.
		InputStream is = source.getInputStream();
		OutputStream os;
		try {
			os = destination.getOutputStream();
		} catch (IOException e) {
			StreamTools.close(is);
			throw e;
		}
		StreamTools.copyStream(is, os);
	}

	/**
	 * An {@link ILocator} for {@code value}: an {@link ILocator} as is, the
	 * locator of an {@link ILocatorSupport}, a {@link File}, an {@link URL},
	 * the content of a {@code byte[]}, an {@link IArgs} with a "locator" or a
	 * "content" and "name" entry, or a location string created by
	 * {@code factory} ({@link LocatorFactory#get()} if null). An array or
	 * list yields its first element.
	 * 
	 * @param value
	 * @param factory
	 * @param defaultValue
	 *            The result if {@code value} yields no locator
	 * @return The locator or {@code defaultValue}
	 * @throws IOException
	 */
	public static ILocator createLocator(Object value, ILocatorFactory factory,
			ILocator defaultValue) throws IOException {
		if (value == null) {
			return defaultValue;
		}
		// The checks run in this order, so an object that is both an ILocator and an
		// ILocatorSupport is returned as is.
		if (value instanceof ILocator) {
			return (ILocator) value;
		}
		if (value instanceof ILocatorSupport) {
			ILocator locator = ((ILocatorSupport) value).getLocator();
			return locator == null ? defaultValue : locator;
		}
		if (value instanceof File) {
			return new FileLocator((File) value);
		}
		if (value instanceof URL) {
			return new URLLocator((URL) value);
		}
		if (value instanceof byte[]) {
			// Raw bytes carry no name, so the locator is named "unknown".
			return new ByteArrayLocator((byte[]) value, "unknown"); //$NON-NLS-1$
		}
		// Only the first element is used. An empty array or list gives defaultValue.
		if (value instanceof Object[]) {
			Object[] array = (Object[]) value;
			if (array.length == 0) {
				return defaultValue;
			}
			return createLocator(array[0], factory, defaultValue);
		}
		if (value instanceof List) {
			List<?> list = (List<?>) value;
			if (list.isEmpty()) {
				return defaultValue;
			}
			return createLocator(list.get(0), factory, defaultValue);
		}
		if (value instanceof IArgs) {
			IArgs args = (IArgs) value;
			// A "locator" entry wins over "content". It is resolved recursively, so it may be any
			// form this method accepts.
			Object locator = args.get("locator"); //$NON-NLS-1$
			if (locator != null) {
				return createLocator(locator, factory, defaultValue);
			}
			Object content = args.get("content"); //$NON-NLS-1$
			if (content == null) {
				return defaultValue;
			}
			Object name = args.get("name"); //$NON-NLS-1$
			String typedName = name == null ? "unknown" : String.valueOf(name); //$NON-NLS-1$
			if (content instanceof byte[]) {
				return new ByteArrayLocator((byte[]) content, typedName);
			}
			if (content instanceof String) {
				return new StringLocator((String) content, typedName);
			}
			// Other content kinds (File, URL, location string) are resolved recursively, and the
			// "name" entry is not used for them.
			return createLocator(content, factory, defaultValue);
		}
		// Any other value goes through its string form. A blank string gives defaultValue without
		// asking the factory.
		String location = String.valueOf(value).trim();
		if (location.isEmpty()) {
			return defaultValue;
		}
		if (factory == null) {
			factory = LocatorFactory.get();
		}
		ILocator result = factory.createLocator(location);
		return result == null ? defaultValue : result;
	}

	/**
	 * The locators for all locations in {@code value}, separated by ";".
	 * A "*" or "?" in the last element of a location selects all matching
	 * children of its directory.
	 * 
	 * @param value
	 * @param factory
	 * @return The locators
	 * @throws IOException
	 */
	public static ILocator[] createLocators(String value,
			ILocatorFactory factory) throws IOException {
		List<ILocator> result = new ArrayList<>();
		if (value == null) {
			return new ILocator[0];
		}
		if (factory == null) {
			factory = LocatorFactory.get();
		}
		for (String location : value.split(LOCATION_SEPARATOR)) {
			location = location.trim();
			if (location.isEmpty()) {
				continue;
			}
			String name = FileTools.getFileName(location);
			if (name.indexOf('*') >= 0 || name.indexOf('?') >= 0) {
				String dirPath = FileTools.getPathName(location);
				// A pattern without a directory part, such as "*.txt", lists ".". A missing
				// directory, or one that is not a directory, is skipped without error.
				ILocator dir = factory.createLocator(dirPath.isEmpty() ? "." //$NON-NLS-1$
						: dirPath);
				if (dir == null || !dir.isDirectory()) {
					continue;
				}
				final String pattern = name;
				final WildcardMatch match = new WildcardMatch();
				ILocator[] children = dir.listLocators((parent,
						childName) -> match.match(pattern, childName));
				for (ILocator child : children) {
					// Directories that match the pattern are left out.
					if (!child.isDirectory()) {
						result.add(child);
					}
				}
			} else {
				ILocator locator = factory.createLocator(location);
				if (locator != null) {
					result.add(locator);
				}
			}
		}
		return result.toArray(new ILocator[result.size()]);
	}

	/**
	 * An {@link ILocatorFactory} for names relative to {@code context}.
	 * 
	 * @param context
	 * @return The {@link ILocatorFactory}
	 */
	public static ILocatorFactory createLookupFactory(Object context) {
		return createLookupFactory(context, null);
	}

	/**
	 * An {@link ILocatorFactory} that looks up names relative to
	 * {@code context} (an {@link ILocatorFactory}, an
	 * {@link ILocatorFactorySupport}, a directory {@link ILocator}, a
	 * directory {@link File}, an {@link IFileEnvironment} or a
	 * {@link ClassLoader}) and then with {@code factory}.
	 * 
	 * @param context
	 * @param factory
	 * @return The {@link ILocatorFactory}
	 */
	public static ILocatorFactory createLookupFactory(Object context,
			ILocatorFactory factory) {
		ILocatorFactory contextFactory = null;
		// The first matching kind of context wins, in this order. A null or unknown context yields
		// no context factory.
		if (context instanceof ILocatorFactory) {
			contextFactory = (ILocatorFactory) context;
		} else if (context instanceof ILocatorFactorySupport) {
			contextFactory = ((ILocatorFactorySupport) context)
					.getLocatorFactory();
		} else if (context instanceof ILocator) {
			final ILocator dir = (ILocator) context;
			// A directory locator resolves each location as a child name. getChild may return null
			// when it can have no children.
			contextFactory = location -> dir.getChild(location);
		} else if (context instanceof File) {
			contextFactory = new FileLocatorFactory((File) context);
		} else if (context instanceof IFileEnvironment) {
			contextFactory = new FileLocatorFactory(
					((IFileEnvironment) context).getBaseDir());
		} else if (context instanceof ClassLoader) {
			contextFactory = new ClassLoaderResourceLocatorFactory(
					(ClassLoader) context);
		}
		if (contextFactory == null) {
			// Without a usable context, the given factory is used, or else the application wide
			// one.
			return factory == null ? LocatorFactory.get() : factory;
		}
		if (factory == null) {
			return contextFactory;
		}
		// Both are combined. Per the contract above, the lookup is relative to the context first
		// and then goes to the factory.
		return new LookupLocatorFactory(contextFactory, factory);
	}

	/**
	 * A temporary file with the content of {@code locator}, named like it.
	 * 
	 * @param locator
	 * @return The temporary file
	 * @throws IOException
	 */
	public static File createTempFile(ILocator locator) throws IOException {
		File file = TempTools.createTempFile(locator.getLocalName(),
				locator.getType());
		save(locator, file);
		return file;
	}

	/**
	 * The digest of the content of {@code locator}.
	 * 
	 * @param locator
	 * @param digester
	 * @return The digest
	 * @throws IOException
	 */
	public static IDigest digest(ILocator locator, IDigester digester)
			throws IOException {
		InputStream is = locator.getInputStream();
		try {
			return DigestTools.digest(digester, is);
		} finally {
			// Closed even when digesting fails.
			StreamTools.close(is);
		}
	}

	/**
	 * The digest of the content of {@code locator} with the algorithm
	 * {@code algorithmName}.
	 * 
	 * @param locator
	 * @param algorithmName
	 * @return The digest
	 * @throws IOException
	 */
	public static IDigest digest(ILocator locator, String algorithmName)
			throws IOException {
		IDigester digester;
		try {
			digester = DigestTools.createDigester(algorithmName);
		} catch (NoSuchAlgorithmException e) {
			// An unknown algorithm name is reported as IOException, like any other failure to
			// compute the digest.
			throw new IOException(e.getMessage(), e);
		}
		return digest(locator, digester);
	}

	/**
	 * The name of {@code locator} without type.
	 * 
	 * @param locator
	 * @return The base name
	 */
	public static String getBaseName(ILocator locator) {
		return locator.getLocalName();
	}

	/**
	 * The content of {@code locator}.
	 * 
	 * @param locator
	 * @return The content
	 * @throws IOException
	 */
	public static byte[] getBytes(ILocator locator) throws IOException {
		// The bytes of a ByteArrayLocator are taken directly instead of being read through a
		// stream.
		if (locator instanceof ByteArrayLocator) {
			return ((ByteArrayLocator) locator).getBytes();
		}
		return StreamTools.toByteArray(locator.getInputStream());
	}

	/**
	 * The type (extension) of {@code locator}.
	 * 
	 * @param locator
	 * @return The type
	 */
	public static String getExtension(ILocator locator) {
		return locator.getType();
	}

	/**
	 * The content of {@code locator} as text, decoded with its charset (if it
	 * has one) or the platform charset.
	 * 
	 * @param locator
	 * @return The text
	 * @throws IOException
	 */
	public static String getString(ILocator locator) throws IOException {
		String charset = null;
		if (locator instanceof ICharsetSupport) {
			charset = ((ICharsetSupport) locator).getCharset();
		}
		// Charset.forName throws an unchecked exception for an unknown or unsupported charset
		// name.
		Charset tempCharset = charset == null ? Charset.defaultCharset()
				: Charset.forName(charset);
		return new String(getBytes(locator), tempCharset);
	}

	/**
	 * {@code locator} if it does not exist, otherwise a sibling locator that
	 * does not exist, named "name_1.type", "name_2.type", ...
	 * 
	 * @param locator
	 * @return A locator that does not exist
	 */
	public static ILocator makeUnique(ILocator locator) {
		if (!locator.exists()) {
			return locator;
		}
		ILocator parent = locator.getParent();
		// Without a parent no sibling can be made, so the existing locator is returned.
		if (parent == null) {
			return locator;
		}
		String localName = locator.getLocalName();
		String type = locator.getType();
		// For "report.pdf" this tries "report_1.pdf", "report_2.pdf" and so on. Without a type it
		// tries "report_1". The loop ends only at a free name or when the parent refuses the
		// child.
		for (int i = 1;; i++) {
			String name = localName + "_" + i; //$NON-NLS-1$
			if (type != null && !type.isEmpty()) {
				name = name + "." + type; //$NON-NLS-1$
			}
			ILocator candidate = parent.getChild(name);
			if (candidate == null) {
				// The parent can have no children, so the existing locator is returned as the
				// fallback.
				return locator;
			}
			if (!candidate.exists()) {
				return candidate;
			}
		}
	}

	/**
	 * Replace the content of {@code locator} with {@code bytes}.
	 * 
	 * @param locator
	 * @param bytes
	 * @throws IOException
	 */
	public static void putBytes(ILocator locator, byte[] bytes)
			throws IOException {
		write(locator, bytes);
	}

	/**
	 * Write the content of {@code locator} to {@code file}.
	 * 
	 * @param locator
	 * @param file
	 * @throws IOException
	 */
	public static void save(ILocator locator, File file) throws IOException {
		// The file is made absolute first, so a bare name like "a.txt" still has a parent
		// directory to create.
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) {
			FileTools.mkdirs(parent);
		}
		// The source is opened before the FileOutputStream creates or truncates the file. A source
		// that cannot be read therefore leaves the target untouched.
		InputStream is = locator.getInputStream();
		OutputStream os;
		try {
			os = new FileOutputStream(file);
		} catch (IOException e) {
			StreamTools.close(is);
			throw e;
		}
		StreamTools.copyStream(is, os);
	}

	/**
	 * Replace the content of {@code locator} with {@code bytes}.
	 * 
	 * @param locator
	 * @param bytes
	 * @throws IOException
	 */
	public static void write(ILocator locator, byte[] bytes) throws IOException {
		OutputStream os = locator.getOutputStream();
		try {
			os.write(bytes);
		} finally {
			// Closed even when writing fails.
			os.close();
		}
	}

	private LocatorTools() {
		super();
	}
}
