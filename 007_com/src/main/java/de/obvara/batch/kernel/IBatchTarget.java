package de.obvara.batch.kernel;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.presentation.IPresentationSupport;

import java.io.File;

/**
 * An item (or folder of items) a batch run processes with its actions.
 */
public interface IBatchTarget extends IBatchNode, IPresentationSupport, IAttributeSupport,
		INotificationSupport {

	/**
	 * Add <code>target</code> as a child, e.g. a file created while processing this target.
	 */
	public void attach(IBatchTarget target);

	/**
	 * A copy of this target without children, for <code>newCompanionSource</code> and placed at
	 * <code>newCurrentFile</code>.
	 */
	public IBatchTarget createEmpty(IBatchNode newCompanionSource, File newCurrentFile);

	/**
	 * The target to hand over to <code>destination</code>.
	 */
	public IBatchTarget createTransferable(IBatchDestination destination) throws BatchException;

	/**
	 * No meaning of existence is fixed by this interface.
	 */
	public boolean exists();

	public ILocator getLocator();

	/**
	 * BatchRun uses it as the prefix of log lines about this target.
	 */
	public String getName();

	/**
	 * The file currently standing for this target, or null.
	 */
	public File getPathResolved();

	/**
	 * Why the target got its state, or null.
	 */
	public String getReason();

	/**
	 * The file the target was taken from, or null.
	 */
	public File getSourceFile();

	/**
	 * The outcome of processing, or null before processing.
	 */
	public BatchTargetState getState();

	/**
	 * <code>true</code> if the user has looked at the target.
	 */
	public boolean isChecked();

	/**
	 * A folder is not visited by actions or routed; only its children are.
	 */
	public boolean isFolder();

	public boolean isItem();

	public boolean isReadOnly();

	/**
	 * Drop the cached children, so they are collected again.
	 */
	public void refresh();

	public void setChecked(boolean checked);

	public void setCurrentFile(File file);

	/**
	 * Keep <code>element</code> (data produced while processing, such as a report) under
	 * <code>name</code>, readable as attribute.
	 */
	public default void setDataElement(String name, Object element) {
		// Stored as an attribute under name, so it replaces any attribute already held under that
		// name.
		setAttribute(name, element);
	}

	public void setReason(String reason);

	/**
	 * The name of the state chooses the destination the target is routed to.
	 */
	public void setState(BatchTargetState state);
}
