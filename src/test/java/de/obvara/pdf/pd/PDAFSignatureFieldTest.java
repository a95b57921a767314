package de.obvara.pdf.pd;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.locator.ByteArrayLocator;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.junit.jupiter.api.Test;

class PDAFSignatureFieldTest {

	@Test
	void signatureSetOnAWidgetKidIsGoneWhenTheFieldIsCleared() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (org.apache.pdfbox.pdmodel.PDDocument pdf = new org.apache.pdfbox.pdmodel.PDDocument()) {
			PDPage page = new PDPage();
			pdf.addPage(page);
			// The widget is a kid of the field, so field and widget are separate dictionaries.
			COSDictionary widget = new COSDictionary();
			widget.setItem(COSName.TYPE, COSName.ANNOT);
			widget.setItem(COSName.SUBTYPE, COSName.WIDGET);
			widget.setItem(COSName.RECT, new PDRectangle(72, 600, 200, 50).getCOSArray());
			widget.setItem(COSName.P, page);
			COSDictionary field = new COSDictionary();
			field.setItem(COSName.FT, COSName.SIG);
			field.setString(COSName.T, "sig1");
			field.setItem(COSName.KIDS, new COSArray(List.of(widget)));
			// The Parent link lets the kid find the field as its logical root.
			widget.setItem(COSName.PARENT, field);
			// The widget is also listed on the page, as annotations must be.
			page.getCOSObject().setItem(COSName.ANNOTS, new COSArray(List.of(widget)));
			PDAcroForm form = new PDAcroForm(pdf);
			form.getCOSObject().setItem(COSName.FIELDS, new COSArray(List.of(field)));
			pdf.getDocumentCatalog().setAcroForm(form);
			pdf.save(out);
		}
		PDDocument document = PDDocument.createFromLocator(new ByteArrayLocator(out.toByteArray(), "sig.pdf"));
		PDAcroFormField root = document.getAcroForm().getField("sig1");
		// This wraps the widget dictionary, not the field.
		PDAFSignatureField kid = PDAFSignatureField.META.createFromCos(root.getAnnotations().get(0).cosGetObject());
		// The signature is set through the kid.
		kid.setSignature(PDSignature.META.createNew());
		assertTrue(kid.isSigned());
		// as the clear action does: the logical root is cleared
		((PDAFSignatureField) kid.getLogicalRoot()).clearSignature();
		assertFalse(kid.isSigned());
	}
}
