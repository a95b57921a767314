package com.rentatix.trusted.assessment;

import com.rentatix.application.aspect.Aspect;
import com.rentatix.application.aspect.AspectViewerFactory;
import com.rentatix.application.processor.ViewPartProcessor;
import com.rentatix.document.pdf.app.trusted.CollectAnnotations;
import com.rentatix.document.pdf.app.trusted.CollectDocumentAspects;
import com.rentatix.document.pdf.app.trusted.CollectMisc;
import com.rentatix.document.pdf.app.trusted.CollectScripts;
import com.rentatix.document.pdf.app.trusted.CollectUnknown;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.List;

/**
 * The trusted assessment of a PDF document (argument "document"): the aspects that bear on
 * whether what the document shows can be trusted (warnings, miscellaneous facts, scripts,
 * annotations, unknown content) become the aspects of the document, which the aspect viewer this
 * factory creates shows.
 */
public class TrustedAssessmentFactory extends AspectViewerFactory {

	@Override
	protected ViewPartProcessor basicCreateViewPartProcessor(IArgs args) {
		IDocument document = (IDocument) args.get("document"); //$NON-NLS-1$
		// For no document or a non-PDF document, no aspects are set, but a viewer is still
		// created.
		if (document != null && document.getImpl() instanceof PDDocument) {
			List<Aspect> aspects = new ArrayList<>();
			// Warnings are taken from the PDF itself, while the other collectors get the document.
			// The list keeps the order added here.
			aspects.add(CollectDocumentAspects.getWarnings((PDDocument) document.getImpl()));
			aspects.add(new CollectMisc().assess(document));
			aspects.add(new CollectScripts().assess(document));
			aspects.add(new CollectAnnotations().assess(document));
			aspects.add(new CollectUnknown().assess(document));
			// Stored on the document under Aspect.class, replacing any earlier list, before super
			// creates the viewer.
			document.setAttribute(Aspect.class, aspects);
		}
		return super.basicCreateViewPartProcessor(args);
	}
}
