/*
 * Builds a titled property group summarizing a PDF document. It lists the file name, size, page
 * count, signature count and whether the document is encrypted. When an info dictionary exists, it
 * adds the document-information fields and dates. Missing text fields are shown through nullMe,
 * and missing dates are shown as empty strings.
 */
package com.rentatix.document.pdf.properties;

import de.obvara.pdf.cds.CDSDate;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSTrailer;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.security.method.pdf.signature.PDFSignatureContainer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.PropertyPresentationGroup;

import java.io.IOException;

/**
 * Builds a property group summarizing a PDF document.
 * 
 */
public class PDDocumentSummaryProperties {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	public static PropertyPresentationGroup getProperties(PDDocument document) {
		PropertyPresentationGroup properties = new PropertyPresentationGroup(document,
				Msg.getString("PDDocumentSummaryProperties.Title"));

		properties.addProperty(Msg.getString("PDDocumentSummaryProperties.DetName"), document.getLocator().getLocalName());
		// If reading the length throws an IOException, the size row is left out entirely. Every
		// later row then simply moves up one place.
		try {
			long nSize = document.getLocator().getLength();
			properties.addProperty(Msg.getString("PDDocumentSummaryProperties.DetSize"), String.valueOf(nSize));
		} catch (IOException ex) {
			// error getting the size; never mind
		}
		properties.addProperty(Msg.getString("PDDocumentSummaryProperties.DetPages"), new Integer(
				document.getPageTree().getCount()).toString());

		// A document with no signatures shows the None label instead of the number 0.
		PDFSignatureContainer signature = PDFSignatureContainer.createSignatureContainer(document);
		if (signature.getSize() > 0) {
			properties.addProperty(Msg.getString("PDDocumentSummaryProperties.DetSigned"), new Integer(signature.getSize())
					.toString());
		} else {
			properties.addProperty(Msg.getString("PDDocumentSummaryProperties.DetSigned"), Msg
					.getString("PDDocumentSummaryProperties.None"));
		}

		COSDocument cosDoc = document.cosGetDoc();
		COSTrailer trailer = cosDoc.stGetDoc().getTrailer();
		// Encryption is judged by whether the trailer has an encryption entry, not by isEncrypted.
		properties.addProperty(Msg.getString("PDDocumentSummaryProperties.DetEncrypted"),
				((trailer.cosGetEncryption() == null) ? Msg.getString("PDDocumentSummaryProperties.No") : Msg
						.getString("PDDocumentSummaryProperties.Yes")));

		// The whole information section is skipped when the document has no info dictionary. The
		// row with an empty value acts as a section heading.
		if (cosDoc.getInfoDict() != null) {
			properties.addProperty(Msg.getString("PDDocumentSummaryProperties.MiscDocInfo"), "");

			properties.addProperty(Msg.getString("PDDocumentSummaryProperties.DocinfoTitle"), nullMe(document.getTitle()));
			properties.addProperty(Msg.getString("PDDocumentSummaryProperties.DocinfoAuthor"), nullMe(document.getAuthor()));
			properties.addProperty(Msg.getString("PDDocumentSummaryProperties.DocinfoSubject"), nullMe(document
					.getSubject()));
			properties.addProperty(Msg.getString("PDDocumentSummaryProperties.DocinfoKeywords"), nullMe(document
					.getKeywords()));
			properties.addProperty(Msg.getString("PDDocumentSummaryProperties.DocinfoProducer"), nullMe(document
					.getProducer()));
			properties.addProperty(Msg.getString("PDDocumentSummaryProperties.DocinfoCreator"), nullMe(document
					.getCreator()));

			// A missing creation or modification date becomes an empty string rather than the
			// NotNull label used for missing text fields.
			CDSDate created = document.getCreationDate();
			String scrTemp;
			if (created == null) {
				scrTemp = "";
			} else {
				scrTemp = CDSDate.format(created);
			}
			properties.addProperty(Msg.getString("PDDocumentSummaryProperties.DocinfoCreated"), scrTemp);

			CDSDate modified = document.getModDate();
			if (modified == null) {
				scrTemp = "";
			} else {
				scrTemp = CDSDate.format(modified);
			}
			properties.addProperty(Msg.getString("PDDocumentSummaryProperties.DocinfoModified"), scrTemp);
		}

		return properties;
	}

	/**
	 * Only null is replaced with the NotNull message. An empty string or any other value is passed
	 * through unchanged.
	 */
	private static String nullMe(String str) {
		String sr = str;
		if (sr == null) {
			sr = Msg.getString("PDDocumentSummaryProperties.NotNull");
		}
		return sr;
	}
}
