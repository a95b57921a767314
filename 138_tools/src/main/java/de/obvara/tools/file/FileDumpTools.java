package de.obvara.tools.file;

import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.Args;

import java.io.File;

/**
 * The directory for dump files; its name is a template expanded by an
 * {@link IStringEvaluator} and resolved against the data directory.
 */
public class FileDumpTools {

	private String directoryName = "dump"; //$NON-NLS-1$

	private IStringEvaluator templateEvaluator;

	private File directory;

	public FileDumpTools() {
		super();
	}

	/**
	 * The dump directory, created on first use.
	 * 
	 * @return The dump directory
	 */
	public synchronized File getDirectory() {
		// The directory is computed once and kept until a setter resets it.
		if (directory == null) {
			String name = directoryName;
			if (templateEvaluator != null && name != null) {
				try {
					// The template is evaluated with empty args. On any failure the raw name is
					// used.
					Object value = templateEvaluator.evaluate(name,
							Args.create());
					name = value == null ? null : String.valueOf(value);
				} catch (Exception e) {
					// use the name as it is
				}
			}
			directory = FileTools.resolvePath(FileEnvironment.get()
					.getDataDir(), name);
			// mkdirs also creates missing parents, and an existing directory is left as is.
			directory.mkdirs();
		}
		return directory;
	}

	public String getDirectoryName() {
		return directoryName;
	}

	public IStringEvaluator getTemplateEvaluator() {
		return templateEvaluator;
	}

	public synchronized void setDirectoryName(String directoryName) {
		this.directoryName = directoryName;
		// The reset makes the next getDirectory recompute the directory with the new name.
		this.directory = null;
	}

	public synchronized void setTemplateEvaluator(
			IStringEvaluator templateEvaluator) {
		this.templateEvaluator = templateEvaluator;
		this.directory = null;
	}
}
