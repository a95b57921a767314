package de.obvara.batch.kernel;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.string.StringTools;

import java.io.File;

/**
 * Where a batch puts the targets of one outcome: the destination named like a target state (e.g.
 * "ok", "error") receives the targets in that state, copied to its path if wanted.
 */
public class BatchDestinationTemplate extends BatchElement {

	private boolean copySource;

	private boolean deleteSource;

	private String iconName;

	private String label;

	private String name;

	private String pathTemplate;

	public BatchDestinationTemplate() {
		super();
	}

	public BatchDestinationTemplate(Batch batch) {
		super(batch);
	}

	/**
	 * The destination of this template for <code>run</code>.
	 */
	public IBatchDestination createDestination(BatchRun run) {
		return new BatchDestination(run, this);
	}

	@Override
	public String getIconName() {
		return iconName == null ? "icons/batchdestination" : iconName; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		// Without a label, the name is shown.
		return label == null ? name : label;
	}

	public String getName() {
		return name;
	}

	@Override
	public File getPathResolved() {
		// An empty path yields null, so BatchDestination.copy leaves targets where they are.
		String path = getPathSample();
		if (StringTools.isEmpty(path)) {
			return null;
		}
		File pathBatch = getBatch() == null ? null : getBatch().getPathResolved();
		if (pathBatch == null) {
			// Without a batch directory, a relative path resolves against the working directory of
			// the process.
			return new File(path);
		}
		return FileTools.resolvePath(pathBatch, path);
	}

	@Override
	public String getPathSample() {
		if (StringTools.isEmpty(pathTemplate)) {
			// Returns "" rather than null when there is no template, so callers can display it
			// directly.
			return ""; //$NON-NLS-1$
		}
		try {
			return expand(pathTemplate);
		} catch (EvaluationException e) {
			// An expression that cannot be expanded shows the raw template instead of failing.
			return pathTemplate;
		}
	}

	public String getPathTemplate() {
		return pathTemplate;
	}

	/**
	 * <code>true</code> to copy the targets to the path of the destination.
	 */
	public boolean isCopySource() {
		return copySource;
	}

	/**
	 * <code>true</code> to delete the source of a copied target.
	 */
	public boolean isDeleteSource() {
		return deleteSource;
	}

	public void setCopySource(boolean copySource) {
		this.copySource = copySource;
		// The setters fire with null old and new values. Listeners learn only which attribute
		// changed and must read the new value themselves.
		triggerChanged("copySource", null, null); //$NON-NLS-1$
	}

	public void setDeleteSource(boolean deleteSource) {
		this.deleteSource = deleteSource;
		triggerChanged("deleteSource", null, null); //$NON-NLS-1$
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
		triggerChanged("iconName", null, null); //$NON-NLS-1$
	}

	public void setLabel(String label) {
		this.label = label;
		triggerChanged("label", null, null); //$NON-NLS-1$
	}

	public void setName(String name) {
		this.name = name;
		triggerChanged("name", null, null); //$NON-NLS-1$
	}

	public void setPathTemplate(String pathTemplate) {
		this.pathTemplate = pathTemplate;
		triggerChanged("pathTemplate", null, null); //$NON-NLS-1$
	}
}
