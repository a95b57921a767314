package de.obvara.stage.trusted.batch;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A text value kept in a file rather than in memory, for large per-target data such as the
 * report of a validation.
 */
public class FileDataElement {

	private final File file;

	public FileDataElement(File file) {
		super();
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	/**
	 * The text stored in the file; <code>null</code> if nothing was stored yet.
	 */
	public String getValue() {
		// A missing file (or a directory) reads as null. After setValue(null) the file exists and
		// reads as an empty string.
		if (!file.isFile()) {
			return null;
		}
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Writes the text (UTF-8) to the file, replacing what it held; <code>null</code> empties it.
	 */
	public void setValue(String value) {
		try {
			// Files.write creates or truncates the file; a missing parent directory ends in an
			// UncheckedIOException.
			Files.write(file.toPath(), (value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public String toString() {
		// Reads the file on every call, so this may return null or throw.
		return getValue();
	}
}
