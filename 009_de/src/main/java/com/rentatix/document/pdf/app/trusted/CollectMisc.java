package com.rentatix.document.pdf.app.trusted;

import com.rentatix.application.aspect.Aspect;
import com.rentatix.application.aspect.AspectImplException;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.app.files.EmbeddedFile;
import de.obvara.pdf.app.files.EmbeddedFiles;
import de.obvara.pdf.cos.COSCatalog;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.assessment.CompositeStatement;
import de.obvara.tools.assessment.SimpleStatement;
import de.obvara.tools.assessment.StatementSeverity;
import de.obvara.tools.message.IMessageBundle;

import java.util.List;

/**
 * Collects miscellaneous facts of a PDF document that bear on whether what is shown can be
 * trusted: version, encryption, signatures, embedded files, XFA forms and optional content.
 */
public class CollectMisc extends CollectDocumentAspects {

	protected static final IMessageBundle Msg = PACKAGE.Messages;

	public CollectMisc() {
	}

	@Override
	public Aspect assess(final IDocument idoc) {
		// Each call gives a new aspect that reads the document again when its content is built.
		// Its warnings go to the document's shared warnings aspect, not to this one.
		final Aspect aspect = new Aspect(idoc) {
			@Override
			protected Object createImpl() throws AspectImplException {
				// the document is examined when the aspect builds its content
				return myCreateImpl(idoc);
			}
		};
		aspect.setLabel(Msg.getString("CollectMisc.id"));
		aspect.setIconName("icons/misc");
		return aspect;
	}

	/**
	 * The detail text is set after creation; generateStatement itself gets a null detail.
	 */
	private void addWarning(PDDocument doc, Aspect warnings, String labelKey, String detailKey) {
		SimpleStatement s = generateStatement(doc, StatementSeverity.WARNING, Msg.getString(labelKey), null);
		s.setDetail(Msg.getString(detailKey));
		addToWarnings(warnings, s);
	}

	/**
	 * Version, encryption and signature state are OK lines. Embedded files, XFA and optional
	 * content are WARNING lines, and each of them also adds one entry to the document's warnings.
	 */
	protected Object myCreateImpl(IDocument idoc) {
		PDDocument doc = (PDDocument) idoc.getImpl();
		Aspect warnings = getWarnings(doc);
		CompositeStatement rootStatement = new CompositeStatement(doc);

		String version = doc.cosGetDoc().getVersion();
		// A document without a version gets no version line rather than an empty one.
		if (version != null) {
			rootStatement.addStatement(
					generateStatement(
							doc, StatementSeverity.OK, Msg.getString("TrustedPDF.MiscVersion", new Object[] { version }), null));
		}
		rootStatement.addStatement(
				generateStatement(
						doc,
						StatementSeverity.OK,
						Msg.getString(doc.isEncrypted() ? "TrustedPDF.MiscEncrypted" : "TrustedPDF.MiscNotEncrypted"),
						null));
		rootStatement.addStatement(
				generateStatement(
						doc,
						StatementSeverity.OK,
						Msg.getString(doc.isSigned() ? "TrustedPDF.MiscSigned" : "TrustedPDF.MiscNotSigned"),
						null));

		List<EmbeddedFile> files = EmbeddedFiles.get(doc).getFiles();
		// Only a non-empty list gives the files branch and its warning; each file becomes one
		// WARNING child.
		if (!files.isEmpty()) {
			CompositeStatement filesStatement = new CompositeStatement(doc);
			filesStatement.setLabel(Msg.getString("TrustedPDF.MiscEmbeddedFiles"));
			for (EmbeddedFile file : files) {
				filesStatement.addStatement(
						generateStatement(doc, StatementSeverity.WARNING, String.valueOf(file.getLabel()), null));
			}
			rootStatement.addStatement(filesStatement);
			addWarning(doc, warnings, "TrustedPDF.WarnEmbeddedFiles", "TrustedPDF.WarnEmbeddedFilesDetail");
		}

		PDAcroForm acroForm = doc.getAcroForm();
		if (acroForm != null) {
			COSObject xfa = acroForm.cosGetField(PDAcroForm.DK_XFA);
			// An XFA entry that is present but null counts as no XFA form.
			if (xfa != null && !xfa.isNull()) {
				rootStatement.addStatement(
						generateStatement(doc, StatementSeverity.WARNING, Msg.getString("TrustedPDF.MiscXFA"), null));
				addWarning(doc, warnings, "TrustedPDF.WarnXFA", "TrustedPDF.WarnXFADetail");
			}
		}

		// Optional content is judged only by whether the catalog entry is present, not by what it
		// holds.
		COSObject ocProperties = doc.getCatalog().cosGetObject().asDictionary().get(COSCatalog.DK_OCProperties);
		if (ocProperties != null && !ocProperties.isNull()) {
			rootStatement.addStatement(
					generateStatement(doc, StatementSeverity.WARNING, Msg.getString("TrustedPDF.MiscOptionalContent"), null));
			addWarning(doc, warnings, "TrustedPDF.WarnOptionalContent", "TrustedPDF.WarnOptionalContentDetail");
		}

		return rootStatement;
	}
}
