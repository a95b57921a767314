/*
 * Runs the page export wizard on the document in the current window and opens the result.
 * exportPages acts only when the window's subject is a paged viewer. It records an undo synchpoint
 * and runs the processor registered under the PageExporterFactory ID. A non-null IDocument result
 * is then opened through DocumentViewerFactory and released afterwards. Finally the original
 * viewer is moved to the first page. Cancellation or failure at either stage ends the call without
 * updating the viewer.
 */
package com.rentatix.pdf.processor.pageexporter;

import com.rentatix.application.document.processor.DocumentViewerFactory;
import com.rentatix.application.pdf.undo.DocumentSession;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.common.wizard.WizardTools;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.viewer.model.IPagedViewer;

/**
 * Functor to export pages
 */
public class PageExportEffectFunctor implements IFunctor {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	protected void exportPages(final IApplicationWindow applicationWindow) {
		IApplicationSubject appSubject = applicationWindow.getSubject();

		// Subjects that are not paged viewers are ignored entirely.
		if (appSubject instanceof IPagedViewer) {
			final IPagedViewer viewer = (IPagedViewer) appSubject;

			final Args args = Args.create();
			final IDocument document = ((IDocumentProcessor) appSubject).getDocument();

			args.put("document", document); //$NON-NLS-1$
			args.put("component", applicationWindow.getComponent()); //$NON-NLS-1$

			final PDDocument doc = (PDDocument) document.getImpl();
			DocumentSession.get(doc.cosGetDoc()).synchpoint(viewer,
					Msg.getString("PageExportEffectFunctor.ExportPagesUndoLabel")); //$NON-NLS-1$

			// Execute the exporter
			IDocument resultDocument = null;
			try {
				// The wizard's return value is cast to IDocument, which for PageExporter is the
				// exported copy produced by basicGetResult.
				resultDocument = (IDocument) WizardTools.processProcessorFactoryId(
						"com.rentatix.pdf.processor.pageexporter.PageExporterFactory", //$NON-NLS-1$
						args);
			} catch (final FunctorCancelledException e) {
				return;
			} catch (final FunctorException e) {
				// TODO logging
				return;
			}

			// open a new viewer and show the exported pages
			if (resultDocument != null) {

				// The viewer receives only the exported document under the "document" key, not the
				// window component.
				final Args viewerArgs = Args.create();
				viewerArgs.put("document", resultDocument); //$NON-NLS-1$

				try {
					FunctorTools.perform(DocumentViewerFactory.ID, viewerArgs);
				} catch (final FunctorException e) {
					// A viewer failure returns before updateViewer, but the finally block below
					// still releases the exported document.
					return;
				} finally {
					// The result is released with a null handle on every path once the viewer call
					// has been attempted.
					resultDocument.release(null);
				}

				updateViewer(viewer);
			}
		}
	}

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		final IApplicationWindow applicationWindow = ApplicationTools.getApplicationWindow(call
				.getArgs());

		exportPages(applicationWindow);

		return null;
	}

	private void updateViewer(final IPagedViewer viewer) {
		// Selects page index 0 in the original viewer.
		viewer.selectPage(0);
	}

}
