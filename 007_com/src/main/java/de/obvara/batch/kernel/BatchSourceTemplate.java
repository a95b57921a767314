package de.obvara.batch.kernel;

import de.obvara.tools.expression.EvaluationException;

/**
 * Where a batch takes its targets from; each run asks it for a target (tree).
 */
public abstract class BatchSourceTemplate extends BatchElement {

	/**
	 * Null when no attachments template is set.
	 */
	private String attachmentsTemplate;

	protected BatchSourceTemplate() {
		super();
	}

	protected BatchSourceTemplate(Batch batch) {
		super(batch);
	}

	/**
	 * Check the template before a run.
	 */
	public void check() throws BatchException {
		// A template without a batch can't create targets; BatchRun.initialize calls this before
		// createTarget.
		if (getBatch() == null) {
			throw new BatchException("source template without batch"); //$NON-NLS-1$
		}
	}

	/**
	 * The target (tree) of this source for <code>run</code>.
	 */
	public abstract IBatchTarget createTarget(BatchRun run) throws BatchException;

	/**
	 * The template selecting the attachments of each item (see
	 * {@link BatchFileTarget#createAttachments()}), or null.
	 */
	public String getAttachmentsTemplate() {
		return attachmentsTemplate;
	}

	@Override
	public String getPathSample() {
		try {
			// If the label can't be expanded, the unexpanded label is shown as the sample.
			return expand(getLabel());
		} catch (EvaluationException e) {
			return getLabel();
		}
	}

	public void setAttachmentsTemplate(String attachmentsTemplate) {
		this.attachmentsTemplate = attachmentsTemplate;
		// The event carries no old or new value; listeners learn only that the template changed.
		triggerChanged("attachmentsTemplate", null, null); //$NON-NLS-1$
	}
}
