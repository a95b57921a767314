/*
 * Keeps signature fields in PDF viewers repainted as validation results change. When a PDF viewer
 * starts, a shared listener is registered on the signed-document wrapper of its document, and it
 * is removed again when the viewer stops. Each change event redraws the rectangles of signature
 * widgets on that viewer's current page. The supports check limits both hooks to PDFViewer
 * processors.
 */
package com.rentatix.security.method.pdf.validation;

import com.rentatix.application.processor.ViewerTools;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.processor.document.pdf.common.PDFViewer;
import com.rentatix.security.document.validation.ISignedDocument;
import com.rentatix.security.document.validation.SignedDocument;

import de.obvara.app.activity.common.IComponent;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.processor.common.ProcessorWatchdog;
import de.obvara.processor.document.model.IViewer;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.ILogger;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;

/**
 * Watchdog that listens to the {@link SignedDocument} of PDF viewers and
 * repaints the signature fields of the current page when its state changes.
 * 
 */
@BeanComponent(role = "application.lifecycle")
public class PDFValidationWatchdog extends ProcessorWatchdog {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * One listener instance is shared by every viewer, so processorStopped removes the same object
	 * it registered. Every incoming event is cast to SignedDocument.ChangeEvent.
	 */
	private INotificationListener listenStateChanged = new INotificationListener() {

		@Override
		public void handleEvent(Event event) {
			onStateChanged((SignedDocument.ChangeEvent) event);
		}
	};

	public PDFValidationWatchdog() {
		super(Outlet.get());
		setLabel("validation  watch processors - pdf repainter");
	}

	/**
	 * Any missing piece ends handling without a redraw. Only the current page is repainted, so
	 * signature fields on other pages are not redrawn by this event.
	 */
	protected void onStateChanged(SignedDocument.ChangeEvent event) {
		final IDocument document = ((ISignedDocument) event.getSource())
				.getDocument();
		if (document == null) {
			return;
		}
		IViewer view = ViewerTools.getViewer(document);
		if (!(view instanceof PDFViewer)) {
			// not a pdf viewer
			return;
		}
		PDFViewer viewer = (PDFViewer) view;
		final PDPage page = viewer
				.getCurrentPage().getImpl();
		if (page == null) {
			return;
		}
		final List annotations = page.getAnnotations();
		if (annotations == null || annotations.isEmpty()) {
			return;
		}
		final IComponent component = ((IViewPart) viewer)
				.getComponent();
		if (component == null) {
			return;
		}
		// The redraw loop runs through the toolkit's invokeNow. Only widget annotations whose form
		// field is a signature field are redrawn, each over its normalized rectangle.
		Toolkit.get().invokeNow(new Runnable() {

			@Override
			public void run() {
				for (Iterator i = annotations.iterator(); i.hasNext();) {
					PDAnnotation g = (PDAnnotation) i.next();
					if (g.isWidgetAnnotation()) {
						PDWidgetAnnotation w = (PDWidgetAnnotation) g;
						if (w.getAcroFormField().isTypeSig()) {
							Rectangle2D r = g.getRectangle()
									.toNormalizedRectangle();
							component.redraw(r.getX(), r.getY(), r.getWidth(),
									r.getHeight(), true);
						}
					}
				}
			}

		});
	}

	/**
	 * Casts the processor to IViewer, and adds the listener only when its document has a
	 * signed-document wrapper.
	 */
	@Override
	protected void processorStarted(IProcessor processor) {
		ISignedDocument signedDocument = SignedDocument
				.getSignedDocument(((IViewer) processor).getDocument());
		if (signedDocument != null) {
			signedDocument.addChangeEventListener(listenStateChanged);
		}
	}

	/**
	 * Returns without unregistering when the viewer has no document. Otherwise it removes the
	 * shared listener from the signed-document wrapper, if one exists.
	 */
	@Override
	protected void processorStopped(IProcessor processor) {
		IDocument document = ((IViewer) processor).getDocument();
		if (document == null) {
			return;
		}
		ISignedDocument signedDocument = SignedDocument
				.getSignedDocument(document);
		if (signedDocument != null) {
			signedDocument.removeChangeEventListener(listenStateChanged);
		}
	}

	@Override
	protected boolean supports(IProcessor processor) {
		return (processor instanceof PDFViewer);
	}

}
