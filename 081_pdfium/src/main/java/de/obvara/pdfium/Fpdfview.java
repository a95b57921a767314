/*
 * Static entry points to PDFium's view API: loading and closing documents and pages, querying page
 * geometry, and creating, filling, reading and rendering into bitmaps; the wrapper classes
 * delegate here. Loading the class initializes the native library and, on Linux, installs the Java
 * font provider before any method here runs. Load and create calls that return null, and a
 * bounding-box query that returns false, are turned into a PdfiumException. A custom document is
 * read through a GetBlockAdapter callback that PDFium calls on demand while the document is open.
 */
package de.obvara.pdfium;

import de.obvara.nativec.api.CLong;
import de.obvara.nativec.api.CallbackAdapter;
import de.obvara.nativec.api.INativeFunction;
import de.obvara.nativec.type.NativeBuffer;
import de.obvara.nativec.type.NativeVoid;
import de.obvara.pdfium.nativec.FPDF_BITMAP;
import de.obvara.pdfium.nativec.FPDF_DOCUMENT;
import de.obvara.pdfium.nativec.FPDF_FILEACCESS;
import de.obvara.pdfium.nativec.FPDF_LIBRARY_CONFIG;
import de.obvara.pdfium.nativec.FPDF_PAGE;
import de.obvara.pdfium.nativec.FS_RECTF;
import de.obvara.pdfium.nativec.FpdfviewFunctions;
import de.obvara.tools.system.SystemTools;

import java.awt.geom.Rectangle2D;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Fpdfview {
	/**
	 * Adapter for PDFium's block-read callback; a subclass fills a buffer with the bytes starting
	 * at a given file position.
	 */
	public static abstract class GetBlockAdapter extends CallbackAdapter {

		@Override
		public Object getCallingConvention() {
			return INativeFunction.CallingConventionCdecl;
		}

		@Override
		public Class<?>[] getParameterTypes() {
			return new Class<?>[] { NativeVoid.class, CLong.class, NativeBuffer.class, CLong.class };
		}

		@Override
		public Class<?> getReturnType() {
			return Integer.class;
		}

		protected abstract void invoke(long position, byte[] buffer) throws Exception;

		@Override
		public Object invoke(Object[] params) {
			// params[0] is the user-data pointer and is ignored; params[1] is the file position,
			// and params[3] is the number of bytes requested.
			long position = ((CLong) params[1]).longValue();
			NativeBuffer nativeBuffer = (NativeBuffer) params[2];
			int size = ((CLong) params[3]).intValue();
			try {
				// The whole array is copied into the native buffer, so the subclass must fill
				// every requested byte.
				byte[] buffer = new byte[size];
				invoke(position, buffer);
				nativeBuffer.setByteArray(0, buffer, 0, size);
				// PDFium treats any nonzero return as a successful read; the 0 returned after a
				// logged exception reports failure.
				return -1;
			} catch (Exception e) {
				Log.error(e.getMessage(), e);
				return 0;
			}
		}
	}

	private static final Logger Log = LoggerFactory.getLogger(Fpdfview.class);

	static {
		initLibrary();
		if (SystemTools.isLinux()) {
			FpdfSysfontinfo.setSystemFontInfo(new FpdfSysfontinfoObject());
		}
	}

	public static void closeDocument(final FpdfDocument document) {
		FpdfviewFunctions.FpdfviewNI.FPDF_CloseDocument(document.getNativeObject());
	}

	public static void closePage(final FpdfPage page) {
		FpdfviewFunctions.FpdfviewNI.FPDF_ClosePage(page.getNativeObject());
	}

	/**
	 * Create bitmap
	 * 
	 * @param width
	 * @param height
	 * @return
	 * @throws PdfiumException
	 */
	public static FpdfBitmap createBitmap(final int width, final int height) throws PdfiumException {
		// The third argument is PDFium's alpha flag, passed as 0.
		FPDF_BITMAP nativeBitmap = FpdfviewFunctions.FpdfviewNI.FPDFBitmap_Create(width, height, 0);
		if (nativeBitmap == null) {
			throw new PdfiumException();
		}
		return new FpdfBitmap(nativeBitmap);
	}

	/**
	 * Create bitmap
	 * 
	 * @param width
	 * @param height
	 * @param format
	 * @return
	 * @throws PdfiumException
	 */
	public static FpdfBitmap createBitmap(final int width, final int height, final int format) throws PdfiumException {
		// Because the buffer is null and the stride is 0, PDFium allocates the pixel memory itself
		// and chooses the stride.
		FPDF_BITMAP nativeBitmap = FpdfviewFunctions.FpdfviewNI.FPDFBitmap_CreateEx(width, height, format, null, 0);
		if (nativeBitmap == null) {
			throw new PdfiumException();
		}
		return new FpdfBitmap(nativeBitmap);
	}

	/**
	 * Destroy the bitmap
	 * 
	 * @param bitmap
	 */
	public static void destroyBitmap(FpdfBitmap bitmap) {
		FpdfviewFunctions.FpdfviewNI.FPDFBitmap_Destroy(bitmap.getNativeObject());
	}

	/**
	 * Fill rect in the bitmap
	 * 
	 * @param bitmap
	 * @param width
	 * @param height
	 * @param color
	 */
	public static void fillBitmapRect(FpdfBitmap bitmap, int width, int height, int color) {
		// The fill always starts at the top-left corner, so width and height give the covered area
		// rather than a rectangle at an offset.
		FpdfviewFunctions.FpdfviewNI.FPDFBitmap_FillRect(bitmap.getNativeObject(), 0, 0, width, height, color);
	}

	/**
	 * Get data buffer
	 * 
	 * @param bitmap
	 * @param size
	 * 
	 * @return the buffer
	 */
	public static byte[] getBitmapBuffer(FpdfBitmap bitmap, int size) {
		NativeVoid nativeBuffer = FpdfviewFunctions.FpdfviewNI.FPDFBitmap_GetBuffer(bitmap.getNativeObject());
		// Copies size bytes from the start of PDFium's pixel memory into a new array; the caller
		// has to size the copy so that it stays within that memory.
		return nativeBuffer.getNativeHandle().getByteArray(0, size);
	}

	/**
	 * Get height
	 * 
	 * @param bitmap
	 * @return the height
	 */
	public static int getBitmapHeight(FpdfBitmap bitmap) {
		return FpdfviewFunctions.FpdfviewNI.FPDFBitmap_GetHeight(bitmap.getNativeObject());
	}

	/**
	 * Get stride
	 * 
	 * @param bitmap
	 * 
	 * @return the stride
	 */
	public static int getBitmapStride(FpdfBitmap bitmap) {
		return FpdfviewFunctions.FpdfviewNI.FPDFBitmap_GetStride(bitmap.getNativeObject());
	}

	/**
	 * Get width
	 * 
	 * @param bitmap
	 * @return the width
	 */
	public static int getBitmapWidth(FpdfBitmap bitmap) {
		return FpdfviewFunctions.FpdfviewNI.FPDFBitmap_GetWidth(bitmap.getNativeObject());
	}

	public static int getDocumentPageCount(final FpdfDocument document) {
		return FpdfviewFunctions.FpdfviewNI.FPDF_GetPageCount(document.getNativeObject());
	}

	public static int getLastError() {
		return FpdfviewFunctions.FpdfviewNI.FPDF_GetLastError();
	}

	/**
	 * Get bounding box
	 * 
	 * @param page
	 * @return the bounding box
	 * @throws PdfiumException
	 */
	public static Rectangle2D.Float getPageBoundingBox(FpdfPage page) throws PdfiumException {
		FS_RECTF nativeRect = new FS_RECTF();
		// PDFium fills the passed rectangle in place and returns false on failure.
		boolean ret = FpdfviewFunctions.FpdfviewNI.FPDF_GetPageBoundingBox(page.getNativeObject(), nativeRect);
		if (!ret) {
			throw new PdfiumException();
		}
		float x = nativeRect.getLeft();
		float y = nativeRect.getBottom();
		// PDF page coordinates grow upward, so left and bottom form the origin. For example, left
		// 10, bottom 20, right 110 and top 220 give x 10, y 20, width 100 and height 200.
		return new Rectangle2D.Float(x, y, nativeRect.getRight() - x, nativeRect.getTop() - y);
	}

	/**
	 * Get height
	 * 
	 * @param page
	 * @return the height
	 */
	public static double getPageHeight(final FpdfPage page) {
		return FpdfviewFunctions.FpdfviewNI.FPDF_GetPageHeight(page.getNativeObject());
	}

	/**
	 * Get width
	 * 
	 * @param page
	 * 
	 * @return the width
	 */
	public static double getPageWidth(final FpdfPage page) {
		return FpdfviewFunctions.FpdfviewNI.FPDF_GetPageWidth(page.getNativeObject());
	}

	public static void initLibrary() {
		FPDF_LIBRARY_CONFIG nativeConfig = new FPDF_LIBRARY_CONFIG();
		nativeConfig.setVersion(2);
		FpdfviewFunctions.FpdfviewNI.FPDF_InitLibraryWithConfig(nativeConfig);
	}

	/**
	 * Serves the document from an in-memory array: each block request copies buffer.length bytes
	 * starting at the requested position.
	 */
	public static FpdfDocument loadDocument(final byte[] bytes, String password) throws PdfiumException {
		// The document keeps the anonymous adapter, and with it the byte array, reachable for its
		// lifetime.
		GetBlockAdapter getBlock = new GetBlockAdapter() {
			@Override
			protected void invoke(long position, byte[] buffer) throws Exception {
				System.arraycopy(bytes, (int) position, buffer, 0, buffer.length);
			}
		};
		return loadDocument(bytes.length, getBlock, password);
	}

	public static FpdfDocument loadDocument(final long fileLen, final GetBlockAdapter getBlock, String password)
			throws PdfiumException {
		FPDF_FILEACCESS fileAccess = new FPDF_FILEACCESS();
		// The total length tells PDFium how far it may request blocks, since it reads the data
		// only by position through the callback.
		fileAccess.setFileLen(fileLen);
		fileAccess.setGetBlock(getBlock.getNativeCallback());
		FPDF_DOCUMENT nativeDocument = FpdfviewFunctions.FpdfviewNI.FPDF_LoadCustomDocument(fileAccess, password);
		if (nativeDocument == null) {
			throw new PdfiumException();
		}
		// The file access structure is also passed to the document, so the native structure that
		// PDFium reads through lives as long as the document.
		return new FpdfDocument(nativeDocument, fileAccess, getBlock);
	}

	public static FpdfDocument loadDocument(final String filePath, String password) throws PdfiumException {
		// A document loaded from a path needs no callback, so its wrapper holds no file access
		// structure or adapter.
		FPDF_DOCUMENT nativeDocument = FpdfviewFunctions.FpdfviewNI.FPDF_LoadDocument(filePath, password);
		if (nativeDocument == null) {
			throw new PdfiumException();
		}
		return new FpdfDocument(nativeDocument);
	}

	public static FpdfPage loadPage(final FpdfDocument document, final int index) throws PdfiumException {
		// The index is zero-based; a null result, as for an index outside the page count, becomes
		// an exception.
		FPDF_PAGE nativePage = FpdfviewFunctions.FpdfviewNI.FPDF_LoadPage(document.getNativeObject(), index);
		if (nativePage == null) {
			throw new PdfiumException();
		}
		return new FpdfPage(nativePage);
	}

	public static void renderPage(final FpdfBitmap bitmap, final FpdfPage page, final int startX, final int startY,
			final int sizeX, final int sizeY, final int flags) {
		// The 0 before flags is the rotation, so pages are always rendered unrotated; startX,
		// startY, sizeX and sizeY place and scale the page inside the bitmap, in pixels.
		FpdfviewFunctions.FpdfviewNI.FPDF_RenderPageBitmap(bitmap.getNativeObject(), page.getNativeObject(), startX,
				startY, sizeX, sizeY, 0, flags);
	}
}
