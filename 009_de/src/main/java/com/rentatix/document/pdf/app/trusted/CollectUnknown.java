package com.rentatix.document.pdf.app.trusted;

import com.rentatix.application.aspect.Aspect;
import com.rentatix.application.aspect.AspectImplException;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.content.CSContent;
import de.obvara.pdf.content.CSDeviceBasedInterpreter;
import de.obvara.pdf.content.element.CSImageElement;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDImage;
import de.obvara.pdf.pd.PDPage;
import de.obvara.tools.assessment.CompositeStatement;
import de.obvara.tools.assessment.SimpleStatement;
import de.obvara.tools.assessment.StatementSeverity;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.Level;

/**
 * Collects the page content that can't be shown: images that the image parser counts as unknown
 * and page content streams that can't be read.
 */
public class CollectUnknown extends CollectDocumentAspects {

	protected static final IMessageBundle Msg = PACKAGE.Messages;

	public CollectUnknown() {
	}

	@Override
	public Aspect assess(final IDocument idoc) {
		final Aspect aspect = new Aspect(idoc) {
			@Override
			protected Object createImpl() throws AspectImplException {
				// the pages are scanned when the aspect builds its content
				return myCreateImpl(idoc);
			}
		};
		aspect.setLabel(Msg.getString("CollectUnknown.id"));
		aspect.setIconName("icons/unknown");
		return aspect;
	}

	/**
	 * A new parser for one page; subclasses return a parser with a platform specific image test.
	 */
	protected CSUnknownImageParser createImageParser() {
		return new CSUnknownImageParser();
	}

	/**
	 * Pages are scanned one at a time. A page whose content fails still reports the unknown images
	 * found before the failure.
	 */
	protected Object myCreateImpl(IDocument idoc) {
		PDDocument doc = (PDDocument) idoc.getImpl();
		Aspect warnings = getWarnings(doc);
		CompositeStatement rootStatement = new CompositeStatement(doc);
		boolean unknownImages = false;
		boolean unreadable = false;

		for (PDPage page : doc.getPageTree().getPages()) {
			CompositeStatement pageStatement = new CompositeStatement(doc);
			pageStatement.setLabel(
					Msg.getString("TrustedPDF.UnknownPage", new Object[] { Integer.toString(page.getPageIndex() + 1) }));
			// A new parser for each page keeps each page's image list to that page's images.
			CSUnknownImageParser parser = createImageParser();
			try {
				CSContent content = page.getContentStream();
				// A page without a content stream counts as empty, not as unreadable.
				if (content != null) {
					new CSDeviceBasedInterpreter(null, parser).process(content, page.getResources());
				}
			} catch (Exception e) {
				PACKAGE.Log.log(Level.DEBUG, "page content not readable", e);
				unreadable = true;
				pageStatement.addStatement(
						generateStatement(doc, StatementSeverity.WARNING, Msg.getString("TrustedPDF.UnknownContent"), null));
			}
			// This runs after the catch, so images collected before a failure are still listed.
			for (CSImageElement element : parser.getContainer()) {
				unknownImages = true;
				PDImage image = element.getImage();
				pageStatement.addStatement(
						generateStatement(
								doc,
								StatementSeverity.WARNING,
								Msg.getString(
										"TrustedPDF.UnknownImage",
										new Object[] { Integer.toString(image.getWidth()), Integer.toString(image.getHeight()) }),
								null));
			}
			// Pages with nothing to report are left out of the tree.
			if (!pageStatement.getChildren().isEmpty()) {
				rootStatement.addStatement(pageStatement);
			}
		}

		// Each kind adds at most one warning for the whole document, however many pages show it.
		if (unknownImages) {
			SimpleStatement s =
					generateStatement(doc, StatementSeverity.WARNING, Msg.getString("TrustedPDF.WarnUnknownImages"), null);
			s.setDetail(Msg.getString("TrustedPDF.WarnUnknownImagesDetail"));
			addToWarnings(warnings, s);
		}
		if (unreadable) {
			SimpleStatement s =
					generateStatement(doc, StatementSeverity.WARNING, Msg.getString("TrustedPDF.WarnUnknownContent"), null);
			s.setDetail(Msg.getString("TrustedPDF.WarnUnknownContentDetail"));
			addToWarnings(warnings, s);
		}
		// With no page listed, the tree gets one OK line.
		if (rootStatement.getChildren().isEmpty()) {
			rootStatement.addStatement(
					generateStatement(doc, StatementSeverity.OK, Msg.getString("TrustedPDF.UnknownNone"), null));
		}
		return rootStatement;
	}
}
