/*
 * Saves a PDF document held by an IDocument. It fires the document's will-save trigger, then
 * writes the underlying PDDocument to the locator with its write-mode hint as an option. It then
 * clears any undo history and fires the did-save trigger. An IOException in these steps is
 * rethrown as a FunctorExecutionException, so a failed write skips both the undo clearing and the
 * did-save trigger.
 */
package com.rentatix.document.pdf;

import de.obvara.document.common.CommonSaveFunctor;
import de.obvara.document.model.IDocument;
import de.obvara.document.undo.UndoManager;
import de.obvara.pdf.app.action.ActionTools;
import de.obvara.pdf.app.action.TriggerEvent;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class PDFSaveFunctor extends CommonSaveFunctor {

	public PDFSaveFunctor() {
		super();
	}

	@Override
	protected Object basicSave(IDocument doc, ILocator locator, IArgs args)
			throws FunctorException {
		// fire save will
		PDDocument document = (PDDocument) doc.getImpl();
		try {
			triggerWillSave(document);
			Map<String, Object> options = new HashMap<String, Object>();
			options.put("writeModeHint", document
					.getWriteModeHint());
			// realize the target
			document.save(locator, options);
			// Undo history is dropped only after the write returned; a document without an undo
			// manager is saved the same way.
			UndoManager undoManager = UndoManager.get(doc);
			if (undoManager != null) {
				undoManager.clear();
			}
			// fire save did
			triggerDidSave(document);
		} catch (IOException e) {
			throw new FunctorExecutionException(e);
		}
		return doc;
	}

	protected TriggerEvent triggerDidSave(PDDocument doc) {
		return ActionTools.documentTriggerDidSave(doc);
	}

	protected TriggerEvent triggerWillSave(PDDocument doc) {
		return ActionTools.documentTriggerWillSave(doc);
	}

}
