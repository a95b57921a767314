package com.rentatix.document.pdf;

import com.rentatix.application.pdf.undo.DocumentSession;

import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.document.model.IPagedDocument;
import de.obvara.document.undo.UndoManager;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.ICOSDocumentListener;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;

/**
 * An implementation of {@link IDocument} based on PDF.
 * 
 */
public class PDFDocument extends CommonDocument<PDDocument> implements
		IPagedDocument<PDDocument> {
	/**
	 * The logging instance
	 */
	private final static ILogger Log = PACKAGE.Log;

	/**
	 * A listener that is registered at all {@link COSDocument}s the
	 * {@link PDFDocument} is attached to. It checks for events that need to be
	 * propagated to the {@link PDFDocument} and its listeners.
	 * <p>
	 * <ul>
	 * <li>pass a locator change event through to the document listeners
	 * </ul>
	 */
	private ICOSDocumentListener listenDocument = new ICOSDocumentListener() {
		// Forwards every COS document change to onCOSDocumentChange, which handles locator, dirty
		// and full-exchange slots.
		public void changed(COSDocument eventSource, Object slot,
				Object oldValue, Object newValue) {
			onCOSDocumentChange(slot, oldValue, newValue);
		}
	};

	protected PDFDocument(IDocumentType documentType, PDDocument pdDocument) {
		super(documentType, pdDocument.getLocator(), pdDocument);
		// Attaches the document's undo manager to its session so synchpoints push their actions
		// there.
		DocumentSession.get(pdDocument.cosGetDoc()).setUndoManager(
				UndoManager.get(pdDocument));
		pdDocument.cosGetDoc().addDocumentListener(listenDocument);
	}

	@Override
	protected void closeImpl() {
		// The listener is removed before closing so the close causes no change events here.
		super.closeImpl();
		PDDocument pdDocument = getImpl();
		pdDocument.cosGetDoc().removeDocumentListener(listenDocument);
		try {
			pdDocument.close();
		} catch (IOException e) {
			// A close failure is logged only; the document counts as closed anyway.
			Log.log(Level.WARN, e.getMessage(), e);
		}
	}

	/**
	 * @see IDocument#getAuthor()
	 * @see de.obvara.pdf.pd.PDDocument#getAuthor()
	 */
	public String getAuthor() {
		// Without an implementation the author is reported as an empty string.
		if (getImpl() != null) {
			return getImpl().getAuthor();
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Provide the page count.
	 * 
	 * @see IPagedDocument#getPageCount()
	 * @see de.obvara.pdf.pd.PDDocument#getPageTree()
	 * @see de.obvara.pdf.pd.PDPageTree#getCount()
	 */
	public int getPageCount() {
		// Unlike getAuthor, this does not check for a missing implementation.
		return getImpl().getPageTree().getCount();
	}

	/**
	 * @see IDocument#getTitle()
	 * @see de.obvara.pdf.pd.PDDocument#getTitle()
	 */
	public String getTitle() {
		if (getImpl() != null) {
			return getImpl().getTitle();
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * @see IDocument#isChanged()
	 * @see de.obvara.pdf.pd.PDDocument#isDirty()
	 */
	public boolean isChanged() {
		return getImpl().isDirty();
	}

	/**
	 * @see de.obvara.pdf.cos.ICOSDocumentListener#changed(COSDocument, Object,
	 *      Object, Object)
	 */
	protected void onCOSDocumentChange(Object slot, Object oldValue, Object newValue) {
		// 1) locator change for the document
		// 2) any change of the document dirty state
		// 3) a complete document exchange
		if (slot == COSDocument.SLOT_LOCATOR) {
			// A new locator also refreshes the changed state from the dirty flag.
			setLocator(getImpl().getLocator());
			setChanged(getImpl().isDirty());
		}
		if (slot == COSDocument.SLOT_DIRTY) {
			setChanged(getImpl().isDirty());
		}
		// A full exchange refreshes locator and changed state and notifies listeners of a complete
		// change.
		if (slot == COSDocument.SLOT_ALL) {
			setLocator(getImpl().getLocator());
			setChanged(getImpl().isDirty());
			triggerChangedAll();
		}
	}

	/**
	 * @see IDocument#setAuthor(String)
	 * @see de.obvara.pdf.pd.PDDocument#setAuthor(String)
	 */
	public void setAuthor(String author) {
		if (getImpl() != null) {
			getImpl().setAuthor(author);
		}
	}

	/**
	 * @see IDocument#setTitle(String)
	 * @see de.obvara.pdf.pd.PDDocument#setTitle(String)
	 */
	public void setTitle(String title) {
		if (getImpl() != null) {
			getImpl().setTitle(title);
		}
	}
}
