// Stand-in for the native PDFium binding (de.obvara.pdfium.nativec: PDFium structures and function tables); the native PDFium library is not available here.
package de.obvara.pdfium.nativec;

import de.obvara.nativec.type.NativeVoid;

/**
 * The PDFium functions of fpdfview.h. Without the native library every call fails with
 * {@link UnsatisfiedLinkError}.
 */
public final class FpdfviewFunctions {

	/**
	 * The function table.
	 */
	public static final class FpdfviewNI {

		public static void FPDF_CloseDocument(FPDF_DOCUMENT document) {
			throw unavailable("FPDF_CloseDocument"); //$NON-NLS-1$
		}

		public static void FPDF_ClosePage(FPDF_PAGE page) {
			throw unavailable("FPDF_ClosePage"); //$NON-NLS-1$
		}

		public static FPDF_BITMAP FPDFBitmap_Create(int width, int height, int alpha) {
			throw unavailable("FPDFBitmap_Create"); //$NON-NLS-1$
		}

		public static FPDF_BITMAP FPDFBitmap_CreateEx(int width, int height, int format, NativeVoid firstScan, int stride) {
			throw unavailable("FPDFBitmap_CreateEx"); //$NON-NLS-1$
		}

		public static void FPDFBitmap_Destroy(FPDF_BITMAP bitmap) {
			throw unavailable("FPDFBitmap_Destroy"); //$NON-NLS-1$
		}

		public static void FPDFBitmap_FillRect(FPDF_BITMAP bitmap, int left, int top, int width, int height, int color) {
			throw unavailable("FPDFBitmap_FillRect"); //$NON-NLS-1$
		}

		public static NativeVoid FPDFBitmap_GetBuffer(FPDF_BITMAP bitmap) {
			throw unavailable("FPDFBitmap_GetBuffer"); //$NON-NLS-1$
		}

		public static int FPDFBitmap_GetHeight(FPDF_BITMAP bitmap) {
			throw unavailable("FPDFBitmap_GetHeight"); //$NON-NLS-1$
		}

		public static int FPDFBitmap_GetStride(FPDF_BITMAP bitmap) {
			throw unavailable("FPDFBitmap_GetStride"); //$NON-NLS-1$
		}

		public static int FPDFBitmap_GetWidth(FPDF_BITMAP bitmap) {
			throw unavailable("FPDFBitmap_GetWidth"); //$NON-NLS-1$
		}

		public static boolean FPDF_GetPageBoundingBox(FPDF_PAGE page, FS_RECTF rect) {
			throw unavailable("FPDF_GetPageBoundingBox"); //$NON-NLS-1$
		}

		public static int FPDF_GetLastError() {
			throw unavailable("FPDF_GetLastError"); //$NON-NLS-1$
		}

		public static int FPDF_GetPageCount(FPDF_DOCUMENT document) {
			throw unavailable("FPDF_GetPageCount"); //$NON-NLS-1$
		}

		public static double FPDF_GetPageHeight(FPDF_PAGE page) {
			throw unavailable("FPDF_GetPageHeight"); //$NON-NLS-1$
		}

		public static double FPDF_GetPageWidth(FPDF_PAGE page) {
			throw unavailable("FPDF_GetPageWidth"); //$NON-NLS-1$
		}

		public static void FPDF_InitLibraryWithConfig(FPDF_LIBRARY_CONFIG config) {
			throw unavailable("FPDF_InitLibraryWithConfig"); //$NON-NLS-1$
		}

		public static FPDF_DOCUMENT FPDF_LoadCustomDocument(FPDF_FILEACCESS fileAccess, String password) {
			throw unavailable("FPDF_LoadCustomDocument"); //$NON-NLS-1$
		}

		public static FPDF_DOCUMENT FPDF_LoadDocument(String filePath, String password) {
			throw unavailable("FPDF_LoadDocument"); //$NON-NLS-1$
		}

		public static FPDF_PAGE FPDF_LoadPage(FPDF_DOCUMENT document, int index) {
			throw unavailable("FPDF_LoadPage"); //$NON-NLS-1$
		}

		public static void FPDF_RenderPageBitmap(FPDF_BITMAP bitmap, FPDF_PAGE page, int startX, int startY, int sizeX, int sizeY, int rotate, int flags) {
			throw unavailable("FPDF_RenderPageBitmap"); //$NON-NLS-1$
		}

		private FpdfviewNI() {
		}
	}

	/**
	 * The error for a call of <code>function</code>: the native PDFium library is not available.
	 */
	static UnsatisfiedLinkError unavailable(String function) {
		// Every function of this stub throws this error where PDFium would do the work, even
		// FPDF_GetLastError, which in PDFium only returns the last error code.
		return new UnsatisfiedLinkError("PDFium native library not available: " + function); //$NON-NLS-1$
	}

	private FpdfviewFunctions() {
	}
}
