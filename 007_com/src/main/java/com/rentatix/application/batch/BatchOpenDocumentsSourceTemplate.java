package com.rentatix.application.batch;

import de.obvara.batch.kernel.Batch;
import de.obvara.batch.kernel.BatchRun;
import de.obvara.batch.kernel.BatchSourceTemplate;
import de.obvara.batch.kernel.BatchTarget;
import de.obvara.batch.kernel.IBatchDestination;
import de.obvara.batch.kernel.IBatchNode;
import de.obvara.batch.kernel.IBatchTarget;
import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.factory.IBookkeepingFactory;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.locator.ILocator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A {@link BatchSourceTemplate} taking the documents open in viewers as targets: each run gets one
 * folder target whose children are a {@link BatchOpenDocumentTarget} per open document.
 */
public class BatchOpenDocumentsSourceTemplate extends BatchSourceTemplate {

	/**
	 * The folder of the open documents of a run.
	 */
	protected static class OpenDocumentsTarget extends BatchTarget {

		/**
		 * Label, name and icon are read from the template on each call, so they always match it.
		 */
		private final BatchOpenDocumentsSourceTemplate template;

		protected OpenDocumentsTarget(BatchRun run, BatchOpenDocumentsSourceTemplate template) {
			super(run, null);
			this.template = template;
		}

		@Override
		protected List<IBatchTarget> createChildren() {
			List<IBatchTarget> result = new ArrayList<>();
			// The children are the documents open at the moment they are created; a document
			// opened later is not among them.
			for (IDocument document : getOpenDocuments()) {
				BatchOpenDocumentTarget target = new BatchOpenDocumentTarget(getRun(), this);
				target.setDocument(document);
				result.add(target);
			}
			return result;
		}

		@Override
		public IBatchTarget createEmpty(IBatchNode newCompanionSource, File newCurrentFile) {
			// The copy starts with an empty child list instead of the open documents.
			OpenDocumentsTarget newTarget = new OpenDocumentsTarget(getRun(), template);
			newTarget.setChildren(new ArrayList<IBatchTarget>());
			return newTarget;
		}

		@Override
		public IBatchTarget createTransferable(IBatchDestination destination) {
			// The folder is handed to a destination as it is, without a copy.
			return this;
		}

		@Override
		public boolean exists() {
			return true;
		}

		@Override
		public String getIconName() {
			return template.getIconName();
		}

		@Override
		public String getLabel() {
			return template.getLabel();
		}

		@Override
		public ILocator getLocator() {
			return null;
		}

		@Override
		public String getName() {
			return template.getLabel();
		}

		@Override
		public File getPathResolved() {
			return null;
		}

		@Override
		public File getSourceFile() {
			return null;
		}

		@Override
		public boolean isFolder() {
			return true;
		}

		@Override
		public boolean isItem() {
			return false;
		}

		@Override
		public boolean isReadOnly() {
			// Read-only: the folder only mirrors the viewers, and nothing can be written into it.
			return true;
		}

		@Override
		public void setCurrentFile(File file) {
			// the open documents have no file of their own
		}
	}

	/**
	 * The documents of all viewers known to the bookkeeping factories, each once.
	 */
	protected static List<IDocument> getOpenDocuments() {
		// Several viewers can show the same document; contains (by equals) keeps each document
		// once, in the order first seen.
		List<IDocument> documents = new ArrayList<>();
		for (IFactory factory : Outlet.get().getFactories()) {
			// Only bookkeeping factories can list the instances they made, so viewers from other
			// factories are not found.
			if (!(factory instanceof IBookkeepingFactory)) {
				continue;
			}
			for (Object instance : ((IBookkeepingFactory) factory).getInstances()) {
				if (instance instanceof IViewer) {
					// A viewer that has no document yet is skipped.
					IDocument document = ((IViewer) instance).getDocument();
					if (document != null && !documents.contains(document)) {
						documents.add(document);
					}
				}
			}
		}
		return documents;
	}

	public BatchOpenDocumentsSourceTemplate() {
		super();
	}

	public BatchOpenDocumentsSourceTemplate(Batch batch) {
		super(batch);
	}

	@Override
	public IBatchTarget createTarget(BatchRun run) {
		return new OpenDocumentsTarget(run, this);
	}

	@Override
	public String getIconName() {
		return "icons/opendocuments"; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return PACKAGE.Messages.getString("BatchOpenDocumentsSourceTemplate.label"); //$NON-NLS-1$
	}

	@Override
	public File getPathResolved() {
		return null;
	}
}
