// Stand-in for the native PDFium binding (de.obvara.pdfium.nativec: PDFium structures and function tables); the native PDFium library is not available here.
package de.obvara.pdfium.nativec;

import de.obvara.nativec.type.NativeVoid;

/**
 * The PDFium functions of fpdf_sysfontinfo.h. Without the native library every call fails with
 * {@link UnsatisfiedLinkError}.
 */
public final class FpdfSysfontinfoFunctions {

	/**
	 * The function table.
	 */
	public static final class FpdfSysfontinfoNI {

		public static void FPDF_AddInstalledFont(NativeVoid mapper, String face, int charset) {
			throw FpdfviewFunctions.unavailable("FPDF_AddInstalledFont"); //$NON-NLS-1$
		}

		public static void FPDF_SetSystemFontInfo(FPDF_SYSFONTINFO fontInfo) {
			throw FpdfviewFunctions.unavailable("FPDF_SetSystemFontInfo"); //$NON-NLS-1$
		}

		private FpdfSysfontinfoNI() {
		}
	}

	private FpdfSysfontinfoFunctions() {
	}
}
