/*
 * Presents an already open document as a leaf item of a batch run, so the run can handle it
 * through the same target interface it uses for files. The name, label, locator and source path
 * all come from the document passed to setDocument, which must be set before any of them is read.
 * The target counts as existing only while a viewer for the document can be found, and it is
 * read-only with no children. When a destination copies its source, createTransferable swaps this
 * target for a read-only file target pointing at the document's underlying file.
 */
package com.rentatix.application.batch;

import com.rentatix.application.processor.ViewerTools;

import de.obvara.batch.kernel.BatchDestination;
import de.obvara.batch.kernel.BatchException;
import de.obvara.batch.kernel.BatchFileTarget;
import de.obvara.batch.kernel.BatchRun;
import de.obvara.batch.kernel.BatchTarget;
import de.obvara.batch.kernel.IBatchDestination;
import de.obvara.batch.kernel.IBatchNode;
import de.obvara.batch.kernel.IBatchTarget;
import de.obvara.document.model.IDocument;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.TransientLocator;
import de.obvara.tools.locator.trusted.TrustedLocator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BatchOpenDocumentTarget extends BatchTarget {
	private IDocument document;

	public BatchOpenDocumentTarget(BatchRun batchRun,
			IBatchNode companionSource) {
		super(batchRun, companionSource);
	}

	@Override
	protected List<IBatchTarget> createChildren() {
		return new ArrayList<IBatchTarget>();
	}

	@Override
	public IBatchTarget createEmpty(IBatchNode newCompanionSource,
			File newCurrentFile) {
		// The copy shares the same document and keeps the checked and run state, but gets a fresh,
		// empty children list.
		BatchOpenDocumentTarget newTarget = new BatchOpenDocumentTarget(
				getRun(), newCompanionSource);
		newTarget.setDocument(getDocument());
		newTarget.setChecked(isChecked());
		// setCurrentFile does nothing in this class, so newCurrentFile has no effect on the copy.
		newTarget.setCurrentFile(newCurrentFile);
		newTarget.setChildren(new ArrayList<IBatchTarget>());
		newTarget.setState(getState());
		return newTarget;
	}

	@Override
	public IBatchTarget createTransferable(IBatchDestination destination)
			throws BatchException {
		if (destination instanceof BatchDestination) {
			if (((BatchDestination) destination).isCopySource()) {
				return toFileTarget();
			}
		}
		// Any other destination, or one that does not copy its source, processes the open document
		// itself.
		return this;
	}

	@Override
	public boolean exists() {
		return ViewerTools.getViewer(getDocument()) != null;
	}

	public IDocument getDocument() {
		return document;
	}

	@Override
	public String getIconName() {
		return "icons/opendocument";
	}

	@Override
	public String getLabel() {
		return getDocument().getLongName();
	}

	@Override
	public ILocator getLocator() {
		return getDocument().getLocator();
	}

	@Override
	public String getName() {
		return getLocator().getTypedName();
	}

	@Override
	public File getPathResolved() {
		ILocator locator = getDocument().getLocator();
		// A transient locator has no file behind it, so no path is reported; getSourceFile follows
		// the same rule.
		if ((locator == null) || (locator instanceof TransientLocator)) {
			return null;
		}
		String path = locator.getFullName();
		return new File(path);
	}

	@Override
	public File getSourceFile() {
		ILocator locator = getDocument().getLocator();
		if ((locator == null) || (locator instanceof TransientLocator)) {
			return null;
		}
		String path = locator.getFullName();
		return new File(path);
	}

	@Override
	public boolean isFolder() {
		return false;
	}

	@Override
	public boolean isItem() {
		return true;
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}

	@Override
	public void setCurrentFile(File flatFile) {
	}

	public void setDocument(IDocument document) {
		this.document = document;
	}

	protected BatchFileTarget toFileTarget() {
		ILocator locator = getDocument().getLocator();
		// Only one level of wrapping is removed, and the unwrapped locator must then be a file
		// locator.
		if (locator instanceof TrustedLocator) {
			locator = ((TrustedLocator) locator).getWrapped();
		}
		if (locator instanceof FileLocator) {
			File file = ((FileLocator) locator).getFile();
			// The new file target has no companion source and is marked read-only before its
			// attachments are created.
			BatchFileTarget newTarget = new BatchFileTarget(getRun(), null, file);
			newTarget.setReadOnly(true);
			newTarget.createAttachments();
			return newTarget;
		}
		// Reached for any locator that is not a file locator after unwrapping, including a null
		// locator.
		throw new IllegalStateException("Cannot process locator " + locator);
	}

}
