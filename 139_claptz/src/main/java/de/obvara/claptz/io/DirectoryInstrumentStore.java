package de.obvara.claptz.io;

import de.obvara.claptz.IInstrument;
import de.obvara.claptz.IInstrumentStore;
import de.obvara.claptz.InstrumentRegistryException;
import de.obvara.claptz.impl.Instrument;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.reflect.ClassLoaderTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A directory holding one sub directory per instrument, named by its id, with the descriptor
 * "instrument.xml". The classes of an instrument are taken from its sub directories "classes" and
 * "lib" (jar files), if present.
 */
public class DirectoryInstrumentStore implements IInstrumentStore {

	/**
	 * The name of the descriptor file.
	 */
	public static final String DESCRIPTOR = "instrument.xml";

	/**
	 * The store for the instruments of the user: the directory "instruments" in the profile
	 * directory of the file environment.
	 */
	public static DirectoryInstrumentStore getLocal() {
		// For example <profile>/instruments.
		return new DirectoryInstrumentStore(new File(FileEnvironment.get().getProfileDir(), "instruments"));
	}

	private final File directory;

	public DirectoryInstrumentStore(File directory) {
		super();
		// Made absolute so equals and hashCode treat a relative path and its absolute form alike;
		// ".." and links are not resolved.
		this.directory = directory.getAbsoluteFile();
	}

	/**
	 * The class loader for the instrument in <code>instrumentDir</code>.
	 */
	protected ClassLoader createClassLoader(File instrumentDir) {
		ClassLoader parent = DirectoryInstrumentStore.class.getClassLoader();
		List<URL> urls = new ArrayList<>();
		File classes = new File(instrumentDir, "classes");
		if (classes.isDirectory()) {
			ClassLoaderTools.collectURLsFile(urls, classes);
		}
		ClassLoaderTools.collectURLsScan(urls, new File(instrumentDir, "lib"), null);
		// With neither classes nor jars, the parent loader is used as is and no new loader is
		// created.
		return urls.isEmpty() ? parent : ClassLoaderTools.createClassLoader(parent, urls);
	}

	@Override
	public IInstrument createInstrument(String id) throws IOException {
		File instrumentDir = new File(directory, id);
		// Nothing is written; the directory and descriptor appear on the first storeInstrument.
		return Instrument.create(id, this, instrumentDir, createClassLoader(instrumentDir));
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DirectoryInstrumentStore && ((DirectoryInstrumentStore) obj).directory.equals(directory);
	}

	public File getDirectory() {
		return directory;
	}

	@Override
	public String[] getInstrumentIds() {
		// Only entries holding an "instrument.xml" file count. listFiles gives null for a missing
		// or unreadable directory, and the result is then empty.
		File[] dirs = directory.listFiles(file -> new File(file, DESCRIPTOR).isFile());
		if (dirs == null) {
			return new String[0];
		}
		// Sorted by path, so the ids come in name order.
		Arrays.sort(dirs);
		String[] result = new String[dirs.length];
		for (int i = 0; i < dirs.length; i++) {
			result[i] = dirs[i].getName();
		}
		return result;
	}

	@Override
	public int hashCode() {
		return directory.hashCode();
	}

	@Override
	public IInstrument loadInstrument(String id) throws IOException, InstrumentRegistryException {
		File instrumentDir = new File(directory, id);
		File file = new File(instrumentDir, DESCRIPTOR);
		Instrument instrument;
		try (InputStream is = new FileInputStream(file)) {
			instrument = Instrument.read(is, file.getPath(), this, instrumentDir, createClassLoader(instrumentDir));
		}
		// The directory name must equal the declared id; directory "a" with id="b" is rejected.
		if (!id.equals(instrument.getId())) {
			throw new InstrumentRegistryException("descriptor " + file + " declares instrument '" + instrument.getId()
					+ "'");
		}
		return instrument;
	}

	@Override
	public void storeInstrument(IInstrument instrument) throws IOException {
		File instrumentDir = new File(directory, instrument.getId());
		// isDirectory comes first because mkdirs returns false for a directory that already
		// exists.
		if (!instrumentDir.isDirectory() && !instrumentDir.mkdirs()) {
			throw new IOException("directory " + instrumentDir + " can not be created");
		}
		File file = new File(instrumentDir, DESCRIPTOR);
		// Overwrites the descriptor in place, in UTF-8 to match the declaration written first.
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			ElementTools.write(writer, instrument.getDescriptor());
		}
	}

	@Override
	public String toString() {
		return directory.getPath();
	}

}
