package de.obvara.pdf.font;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.obvara.pdf.content.CSContent;
import de.obvara.pdf.content.CSOperation;
import de.obvara.pdf.content.CSOperators;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAppearance;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDResources;

/**
 * Font helpers: standard fonts, font lookup in resources, the fonts of a document and text
 * widths.
 */
public class PDFontTools {

	/**
	 * A new (not embedded) standard font.
	 *
	 * @param name a standard font name, such as "Helvetica"
	 * @return the font
	 */
	public static PDFont createBuiltinFont(String name) {
		// The font is not embedded, and the name is not checked against the standard fonts here.
		return PDFontType1.createNew(name);
	}

	protected static void collectFonts(PDResources resources, Map<COSObject, PDFont> fonts,
			Set<COSObject> visited) {
		if (resources == null) {
			return;
		}
		// Fonts are keyed by the dereferenced object, so a font shared by several resources is
		// listed once, at its first place.
		COSDictionary dict = resources.cosGetResources(PDResources.CN_RT_Font);
		if (dict != null) {
			for (COSObject value : dict.values()) {
				COSObject base = value.dereference();
				if (base != null && !fonts.containsKey(base)) {
					PDFont font = PDFont.META.createFromCos(base);
					if (font != null) {
						fonts.put(base, font);
					}
				}
			}
		}
		COSDictionary xobjects = resources.cosGetResources(PDResources.CN_RT_XObject);
		if (xobjects != null) {
			for (COSObject value : xobjects.values()) {
				COSStream stream = value.dereference() == null ? null : value.dereference().asStream();
				// The identity set stops forms that draw each other from recursing endlessly. A
				// form shared by pages is scanned only once.
				if (stream == null || !visited.add(stream)) {
					continue;
				}
				// Only form XObjects have resources. Images are skipped but still marked visited.
				if ("Form".equals(stream.getDict().get(PDForm.DK_Subtype).stringValue())) { //$NON-NLS-1$
					PDForm form = PDForm.META.createFromCos(stream);
					collectFonts(form.getResources(), fonts, visited);
				}
			}
		}
	}

	protected static void collectUsedFonts(CSContent content, PDResources resources,
			Map<COSObject, PDFont> fonts, Set<COSObject> visited) {
		if (content == null || resources == null) {
			return;
		}
		COSDictionary fontDict = resources.cosGetResources(PDResources.CN_RT_Font);
		COSDictionary xobjects = resources.cosGetResources(PDResources.CN_RT_XObject);
		for (CSOperation operation : content.getOperations()) {
			if (operation.matchesOperator(CSOperators.CSO_Tf) && operation.operandSize() > 0
					&& fontDict != null) {
				COSName name = operation.getOperand(0).asName();
				COSObject cos = name == null ? null : fontDict.get(name).dereference();
				if (cos != null && !cos.isNull() && !fonts.containsKey(cos)) {
					PDFont font = PDFont.META.createFromCos(cos);
					if (font != null) {
						fonts.put(cos, font);
					}
				}
			} else if (operation.matchesOperator(CSOperators.CSO_Do) && operation.operandSize() > 0
					&& xobjects != null) {
				COSName name = operation.getOperand(0).asName();
				COSObject cos = name == null ? null : xobjects.get(name).dereference();
				COSStream stream = cos == null ? null : cos.asStream();
				if (stream != null && visited.add(stream)
						&& "Form".equals(stream.getDict().get(PDForm.DK_Subtype).stringValue())) { //$NON-NLS-1$
					PDForm form = PDForm.META.createFromCos(stream);
					PDResources formResources = form.getResources();
					// A form without resources of its own uses the resources of the content that
					// draws it.
					collectUsedFonts(form.getContentStream(),
							formResources == null ? resources : formResources, fonts, visited);
				}
			}
		}
	}

	/**
	 * Look up the font <code>name</code> in <code>resources</code>; a standard font of that
	 * name is made if there is none there.
	 *
	 * @param doc the document (unused if the font is found)
	 * @param resources the resources
	 * @param name the resource name (also the standard font name for a new font)
	 * @return the font
	 */
	public static PDFont getFont(PDDocument doc, PDResources resources, COSName name) {
		if (resources != null) {
			PDFont font = resources.getFontResource(name);
			if (font != null) {
				return font;
			}
		}
		// The resource name doubles as the standard font name, e.g. /Helvetica gives Helvetica.
		// The new font is not added to resources.
		return createBuiltinFont(name.stringValue());
	}

	/**
	 * All fonts in the resources of the pages (and their forms) of <code>doc</code>.
	 *
	 * @return the list of {@link PDFont}s
	 */
	public static List<PDFont> getFonts(PDDocument doc) {
		Map<COSObject, PDFont> fonts = new LinkedHashMap<COSObject, PDFont>();
		// Visited forms are compared by identity, and the set is shared across all pages and
		// annotations.
		Set<COSObject> visited = java.util.Collections.newSetFromMap(new IdentityHashMap<COSObject, Boolean>());
		for (PDPage page = doc.getPageTree().getFirstPage(); page != null; page = page.getNextPage()) {
			collectFonts(page.getResources(), fonts, visited);
			for (PDAnnotation annotation : page.getAnnotations()) {
				PDAppearance appearance = annotation.getAppearance();
				if (appearance == null) {
					continue;
				}
				// Appearance forms are cast to PDForm.
				for (Object form : appearance.getForms()) {
					collectFonts(((PDForm) form).getResources(), fonts, visited);
				}
			}
		}
		if (doc.getAcroForm() != null) {
			collectFonts(doc.getAcroForm().getDefaultResources(), fonts, visited);
		}
		return new ArrayList<PDFont>(fonts.values());
	}

	/**
	 * @param size the font size
	 * @param codepoints the encoded text
	 * @return the width of the encoded text in text space (without spacing)
	 */
	public static float getGlyphWidthEncodedScaled(PDFont font, float size, byte[] codepoints,
			int offset, int length) {
		int codeSize = font.getCodeSize();
		float width = 0;
		// A trailing partial code is ignored. Example: code size 2 and length 5 read two codes and
		// drop the last byte.
		for (int i = offset; i + codeSize <= offset + length; i += codeSize) {
			int code = codeSize == 2 ? ((codepoints[i] & 0xff) << 8) | (codepoints[i + 1] & 0xff)
					: codepoints[i] & 0xff;
			width += font.getGlyphWidthEncoded(code);
		}
		// Widths are in 1/1000 of the font size. Example: three glyphs of 500 at size 12 give 1500
		// * 12 / 1000 = 18.
		return width * size / 1000f;
	}

	/**
	 * The fonts used (selected with Tf) in the page contents and their forms.
	 *
	 * @param doc the document
	 * @param annotations also the fonts used in annotation appearances
	 * @return the list of {@link PDFont}s
	 */
	public static List<PDFont> getUsedFonts(PDDocument doc, boolean annotations) {
		Map<COSObject, PDFont> fonts = new LinkedHashMap<COSObject, PDFont>();
		Set<COSObject> visited = java.util.Collections.newSetFromMap(new IdentityHashMap<COSObject, Boolean>());
		for (PDPage page = doc.getPageTree().getFirstPage(); page != null; page = page.getNextPage()) {
			collectUsedFonts(page.getContentStream(), page.getResources(), fonts, visited);
			// Annotation appearances are scanned only when asked for.
			if (!annotations) {
				continue;
			}
			for (PDAnnotation annotation : page.getAnnotations()) {
				PDAppearance appearance = annotation.getAppearance();
				if (appearance == null) {
					continue;
				}
				for (Object form : appearance.getForms()) {
					PDForm pdForm = (PDForm) form;
					collectUsedFonts(pdForm.getContentStream(), pdForm.getResources(), fonts, visited);
				}
			}
		}
		return new ArrayList<PDFont>(fonts.values());
	}

	/**
	 * @return the width of <code>text</code> shown in <code>font</code> at <code>size</code>
	 */
	public static float getTextWidth(PDFont font, float size, String text) {
		byte[] encoded = font.encodeText(text);
		return getGlyphWidthEncodedScaled(font, size, encoded, 0, encoded.length);
	}

	private PDFontTools() {
	}
}
