package de.obvara.tools.table;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;

/**
 * A step in a chain that processes the records of a table: it is opened with the type of the
 * records, processes them one by one and is closed. By default a step passes everything on to
 * the next step (the chained processor), with the type {@link #getChainedType()}; the last step
 * answers the record.
 * 
 * @param <R>
 *            the type of the result of processing a record
 */
public class TableProcessor<R> implements IElementConfigurable, IElementSerializable {

	private ITableType activeType;

	private TableProcessor<?> chainedProcessor;

	public TableProcessor() {
		super();
	}

	/**
	 * Closes this step and the steps after it.
	 */
	public void close() throws TableProcessingException {
		// The steps after this one are closed first, then the own type is cleared, so
		// getActiveType is null after close.
		if (chainedProcessor != null) {
			chainedProcessor.close();
		}
		activeType = null;
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// nothing to configure here
	}

	/**
	 * The type this step was opened with, null if closed.
	 */
	public ITableType getActiveType() {
		return activeType;
	}

	/**
	 * The next step, null if this is the last.
	 */
	public TableProcessor<?> getChainedProcessor() {
		return chainedProcessor;
	}

	/**
	 * The type of the records passed to the next step; the own type by default.
	 */
	protected ITableType getChainedType() {
		return activeType;
	}

	/**
	 * Opens this step for records of <code>type</code>, and the steps after it.
	 */
	public void open(ITableType type) throws TableProcessingException {
		// The type must be set before getChainedType is called, since subclasses may derive the
		// chained type from it.
		activeType = type;
		if (chainedProcessor != null) {
			chainedProcessor.open(getChainedType());
		}
	}

	/**
	 * Processes <code>record</code>: passes it on to the next step, or answers it if this is
	 * the last.
	 */
	@SuppressWarnings("unchecked")
	public R process(ITableRecord record) throws TableProcessingException {
		if (chainedProcessor != null) {
			// Unchecked: the result is whatever the last step answers. If R does not match it, the
			// ClassCastException appears only at the caller.
			return (R) chainedProcessor.process(record);
		}
		// The last step answers the record itself, so its R must be compatible with the record.
		return (R) record;
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		// nothing to write here
	}

	/**
	 * Sets the next step.
	 */
	public void setChainedProcessor(TableProcessor<?> chainedProcessor) {
		this.chainedProcessor = chainedProcessor;
	}
}
