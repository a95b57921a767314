/*
 * Supplies PDFium with fonts from the application's FontRegistry. The constructor fills a native
 * font-info structure with the four callbacks defined here and keeps each adapter in a field.
 * PDFium enumerates TrueType fonts by PostScript name, asks for a handle by face name, and then
 * reads either the whole font file or one table of the matching registry font. DeleteFont releases
 * nothing, because its adapter already drops the handle's map entry.
 */
package de.obvara.pdfium;

import de.obvara.cwt.font.FontRegistry;
import de.obvara.cwt.font.IFont;
import de.obvara.cwt.font.truetype.TTException;
import de.obvara.cwt.font.truetype.TTFont;
import de.obvara.cwt.font.truetype.TTTable;
import de.obvara.nativec.Opaque;
import de.obvara.nativec.PseudoObject;
import de.obvara.pdfium.nativec.FPDF_SYSFONTINFO;
import de.obvara.tools.function.Throwing;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.randomaccess.IRandomAccess;

import java.io.IOException;
import java.math.BigInteger;

public class FpdfSysfontinfoObject extends PseudoObject<FPDF_SYSFONTINFO> {

	public class DeleteFont extends FpdfSysfontinfo.DeleteFontAdapter {

		@Override
		protected void invoke(FontObject fontObject) {
			// nothing
		}
	}

	public class EnumFonts extends FpdfSysfontinfo.EnumFontsAdapter {

		@Override
		protected void invoke(Opaque mapper) {
			for (IFont iFont : FontRegistry.get().getFonts()) {
				// Only fonts whose type is TrueType are announced; other registry fonts are never
				// offered to PDFium.
				if ("TrueType".equals(iFont.getFontType())) {
					FpdfSysfontinfo.addInstalledFont(mapper, iFont.getFontNamePostScript(), 1);
				}
			}

		}
	}

	public class GetFont extends FpdfSysfontinfo.GetFontAdapter {

		@Override
		protected FontObject invoke(String face) {
			return new FontObject(face);
		}

	}

	public class GetFontData extends FpdfSysfontinfo.GetFontDataAdapter {

		@Override
		protected long invoke(FontObject fontObject, int table, byte[] buffer) {
			for (IFont iFont : FontRegistry.get().getFonts()) {
				// The first registry font whose PostScript name equals the requested face is used;
				// if none matches, the loop ends and 0 is returned.
				if (fontObject.getFace().equals(iFont.getFontNamePostScript())) {
					try {
						ILocator locator = iFont.getFontProgram().getLocator();
						long length;
						Throwing.Specific.Supplier<IRandomAccess, IOException> supplier;
						// With table 0, the whole font file is served at the locator's full
						// length; any other value parses the font and serves a single table.
						if (table == 0) {
							length = locator.getLength();
							supplier = () -> {
								return locator.getRandomAccess();
							};
						} else {
							TTFont ttFont = TTFont.createFromLocator(locator);
							// the table tag is packed into the int as four ASCII bytes
							String name = new String(BigInteger.valueOf(table).toByteArray());
							TTTable ttTable = ttFont.getTable(name);
							if (ttTable == null) {
								// A table that the font does not contain is reported with length
								// 0.
								return 0;
							}
							length = ttTable.getLength();
							supplier = () -> {
								return ttTable.getRandomAccess();
							};
						}
						// When PDFium only asks for the size, or its buffer is shorter than the
						// data, nothing is read and only the length is returned, so the caller can
						// retry with a large enough buffer.
						if (buffer != null && buffer.length >= length) {
							IRandomAccess randomAccess = supplier.get();
							randomAccess.read(buffer);
						}
						return length;
					} catch (IOException | TTException e) {
						// Read and parse failures report length 0, the same as an unknown face.
						return 0;
					}
				}
			}
			return 0;
		}
	}

	/**
	 * These fields keep each callback adapter reachable for as long as this object lives.
	 */
	private EnumFonts enumFonts;

	private GetFont getFont;

	private GetFontData getFontData;

	private DeleteFont deleteFont;

	public FpdfSysfontinfoObject() {
		super(new FPDF_SYSFONTINFO());
		getNativeObject().setVersion(1);
		getNativeObject().setEnumFonts((enumFonts = new EnumFonts()).getNativeCallback());
		getNativeObject().setGetFont((getFont = new GetFont()).getNativeCallback());
		getNativeObject().setGetFontData((getFontData = new GetFontData()).getNativeCallback());
		getNativeObject().setDeleteFont((deleteFont = new DeleteFont()).getNativeCallback());
	}

	/**
	 * Returns a delete font.
	 * 
	 * @return a delete font.
	 */
	public DeleteFont getDeleteFont() {
		return deleteFont;
	}

	/**
	 * Returns a enum fonts.
	 * 
	 * @return a enum fonts.
	 */
	public EnumFonts getEnumFonts() {
		return enumFonts;
	}

	/**
	 * Returns a get font.
	 * 
	 * @return a get font.
	 */
	public GetFont getGetFont() {
		return getFont;
	}

	/**
	 * Returns a get font data.
	 * 
	 * @return a get font data.
	 */
	public GetFontData getGetFontData() {
		return getFontData;
	}
}
