package de.obvara.batch.kernel;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.string.StringTools;

import java.io.File;
import java.util.regex.Pattern;

/**
 * A {@link BatchSourceTemplate} using a folder (and optionally all subdirs) to
 * get input output instances.
 */
public class BatchFileSourceTemplate extends BatchSourceTemplate {

	private String pathTemplate;

	private String regexFilter;

	private boolean recursive = true;

	public BatchFileSourceTemplate() {
		super();
	}

	public BatchFileSourceTemplate(Batch batch) {
		super(batch);
	}

	/**
	 * Checks the regex eagerly, so an invalid pattern fails at check time as a BatchException
	 * rather than while scanning.
	 */
	@Override
	public void check() throws BatchException {
		super.check();
		try {
			if (getRegexFilter() != null) {
				Pattern.compile(getRegexFilter());
			}
		} catch (RuntimeException e) {
			throw new BatchException(e);
		}
	}

	@Override
	public IBatchTarget createTarget(BatchRun run) throws BatchException {
		BatchFileTarget target = new BatchFileTarget(run, null);
		target.initFromTemplate(this);
		return target;
	}

	/**
	 * Only path template and regex filter take part. Recursive and inherited state are ignored,
	 * and hashCode is not overridden to match.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof BatchFileSourceTemplate)) {
			return false;
		}
		BatchFileSourceTemplate castOther = (BatchFileSourceTemplate) other;
		if (pathTemplate == null) {
			if (castOther.pathTemplate != null) {
				return false;
			}
		} else {
			if (!pathTemplate.equals(castOther.pathTemplate)) {
				return false;
			}
		}
		if (regexFilter == null) {
			if (castOther.regexFilter != null) {
				return false;
			}
		} else {
			if (!regexFilter.equals(castOther.regexFilter)) {
				return false;
			}
		}

		return true;
	}

	@Override
	public String getIconName() {
		return "icons/batchfilesourcetemplate";
	}

	@Override
	public String getLabel() {
		return getPathTemplate();
	}

	/**
	 * Returns null when the batch has no resolved path. A relative sample path is resolved against
	 * the batch path.
	 */
	@Override
	public File getPathResolved() {
		File pathBatch = getBatch().getPathResolved();
		if (pathBatch == null) {
			return null;
		}
		String path = getPathSample();
		if (path == null) {
			return null;
		}
		return FileTools.resolvePath(pathBatch, path);
	}

	/**
	 * The sample (not the template) of this source.
	 * 
	 */
	@Override
	public String getPathSample() {
		// An empty template gives "" rather than null. If expansion fails, the raw template is
		// returned, so callers always get a string.
		String template = getPathTemplate();
		if (StringTools.isEmpty(template)) {
			return "";
		}
		try {
			return expand(template);
		} catch (EvaluationException e1) {
			return template;
		}
	}

	/**
	 * The path template describing a directory containing the data items to use
	 * as input.
	 * 
	 * @return The path template
	 */
	public String getPathTemplate() {
		return pathTemplate;
	}

	/**
	 * A Regex filter to apply to filenames. The filenames that match the regex
	 * are used as input, all others are skipped.
	 * 
	 * @return The regex filter.
	 */
	public String getRegexFilter() {
		return regexFilter;
	}

	/**
	 * If <code>true</code> all subdirs are scanned for input files, too. If
	 * <code>false</code> only the top level directory is used for scanning.
	 * 
	 * @return <code>true</code> if recursive scan is switched on.
	 * @see #setRecursive(boolean)
	 */
	public boolean isRecursive() {
		return recursive;
	}

	/**
	 * @see #getPathTemplate()
	 */
	public void setPathTemplate(String pathTemplate) {
		this.pathTemplate = pathTemplate;
		// Change events carry no old or new values; listeners must read the current state.
		triggerChanged("pathTemplate", null, null);
	}

	/**
	 * @see #isRecursive()
	 */
	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
		triggerChanged("recursive", null, null);
	}

	/**
	 * @see #getRegexFilter()
	 */
	public void setRegexFilter(String regexFilter) {
		// Blank or whitespace-only text is stored as null, so "no filter" has one representation,
		// for example "  " becomes null.
		if (regexFilter != null && regexFilter.trim().length() == 0) {
			regexFilter = null;
		}
		this.regexFilter = regexFilter;
		triggerChanged("regexFilter", null, null);
	}
}
