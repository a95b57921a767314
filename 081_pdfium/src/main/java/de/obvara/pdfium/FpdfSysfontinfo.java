/*
 * Bridges PDFium's system-font callbacks to Java. Each nested adapter declares the cdecl signature
 * that native code calls, unpacks the raw parameters and hands them to an abstract invoke that
 * subclasses implement. A font handle that crosses the boundary is the native address of a
 * FontObject. GetFontAdapter stores each returned object in a static map under that address,
 * GetFontDataAdapter and DeleteFontAdapter look it up again, and DeleteFontAdapter removes the
 * entry afterwards. setSystemFontInfo installs a structure with PDFium, and addInstalledFont
 * passes on the mapper that an EnumFonts callback received.
 */
package de.obvara.pdfium;

import de.obvara.nativec.Opaque;
import de.obvara.nativec.api.CLong;
import de.obvara.nativec.api.CallbackAdapter;
import de.obvara.nativec.api.INativeFunction;
import de.obvara.nativec.type.NativeBuffer;
import de.obvara.nativec.type.NativeString;
import de.obvara.nativec.type.NativeVoid;
import de.obvara.pdfium.nativec.FPDF_SYSFONTINFO;
import de.obvara.pdfium.nativec.FpdfSysfontinfoFunctions;

import java.util.HashMap;
import java.util.Map;

public class FpdfSysfontinfo {

	public static abstract class DeleteFontAdapter extends CallbackAdapter {

		@Override
		public Object getCallingConvention() {
			return INativeFunction.CallingConventionCdecl;
		}

		@Override
		public Class<?>[] getParameterTypes() {
			return new Class<?>[] { FPDF_SYSFONTINFO.class, NativeVoid.class };
		}

		@Override
		public Class<?> getReturnType() {
			return Void.class;
		}

		protected abstract void invoke(FontObject fontObject);

		@Override
		public Object invoke(Object[] params) {
			// params[0] is the font-info structure itself, and params[1] is the handle that
			// GetFont returned earlier; its address is the map key.
			NativeVoid nativeFont = (NativeVoid) params[1];
			long address = nativeFont.getNativeHandle().getAddress();
			FontObject fontObject = FontObjects.get(address);
			invoke(fontObject);
			// The entry is removed only after the subclass has run, so the subclass still receives
			// the FontObject; a later lookup of the same address yields null.
			FontObjects.remove(address);
			return null;
		}
	}

	public static abstract class EnumFontsAdapter extends CallbackAdapter {

		@Override
		public Object getCallingConvention() {
			return INativeFunction.CallingConventionCdecl;
		}

		@Override
		public Class<?>[] getParameterTypes() {
			return new Class<?>[] { FPDF_SYSFONTINFO.class, NativeVoid.class };
		}

		@Override
		public Class<?> getReturnType() {
			return Void.class;
		}

		@Override
		public Object invoke(Object[] params) {
			// The raw mapper pointer is wrapped so that a subclass can hand it back to
			// addInstalledFont.
			NativeVoid nativeMapper = (NativeVoid) params[1];
			invoke(new Opaque(nativeMapper));
			return null;
		}

		protected abstract void invoke(Opaque mapper);
	}

	public static abstract class GetFontAdapter extends CallbackAdapter {

		@Override
		public Object getCallingConvention() {
			return INativeFunction.CallingConventionCdecl;
		}

		@Override
		public Class<?>[] getParameterTypes() {
			return new Class<?>[] { FPDF_SYSFONTINFO.class, NativeString.class };
		}

		@Override
		public Class<?> getReturnType() {
			return NativeVoid.class;
		}

		@Override
		public Object invoke(Object[] params) {
			NativeString nativeFace = (NativeString) params[1];
			FontObject fontObject = invoke(nativeFace.stringValue());
			// The object is registered under the address of its one-byte native allocation before
			// that pointer is returned, so later GetFontData and DeleteFont calls with the same
			// handle find it. The subclass must not return null, because the address lookup here
			// would throw.
			FontObjects.put(fontObject.getNativeObject().getNativeHandle().getAddress(), fontObject);
			return fontObject.getNativeObject();
		}

		protected abstract FontObject invoke(String face);
	}

	public static abstract class GetFontDataAdapter extends CallbackAdapter {

		@Override
		public Object getCallingConvention() {
			return INativeFunction.CallingConventionCdecl;
		}

		@Override
		public Class<?>[] getParameterTypes() {
			return new Class<?>[] { FPDF_SYSFONTINFO.class, NativeVoid.class, Integer.class, NativeBuffer.class,
					CLong.class };
		}

		@Override
		public Class<?> getReturnType() {
			return CLong.class;
		}

		protected abstract long invoke(FontObject fontObject, int table, byte[] buffer);

		@Override
		public Object invoke(Object[] params) {
			NativeVoid nativeFont = (NativeVoid) params[1];
			long address = nativeFont.getNativeHandle().getAddress();
			FontObject fontObject = FontObjects.get(address);
			int table = (int) params[2];
			NativeBuffer nativeBuffer = (NativeBuffer) params[3];
			int size = ((CLong) params[4]).intValue();

			// A null native buffer is a size query: the subclass gets a null array, and only its
			// returned length reaches PDFium. Otherwise, an array of the requested size is filled
			// by the subclass and copied into the native buffer.
			byte[] buffer = nativeBuffer == null ? null : new byte[size];

			long ret = invoke(fontObject, table, buffer);

			if (nativeBuffer != null) {
				nativeBuffer.setByteArray(0, buffer, 0, size);
			}

			return new CLong(ret);
		}
	}

	/**
	 * Maps each native font-handle address to its FontObject; an entry exists from GetFont until
	 * the matching DeleteFont.
	 */
	private static Map<Long, FontObject> FontObjects = new HashMap<>();

	/**
	 * Holds the installed structure so that it and its callback adapters stay reachable while
	 * native code can still call them.
	 */
	private static FpdfSysfontinfoObject SysfontinfoObject;

	public static void addInstalledFont(Opaque mapper, String face, int charset) {
		FpdfSysfontinfoFunctions.FpdfSysfontinfoNI.FPDF_AddInstalledFont(mapper.getNativeObject(), face,
				charset);
	}

	public static void setSystemFontInfo(FpdfSysfontinfoObject sysfontinfoObject) {
		SysfontinfoObject = sysfontinfoObject;
		FpdfSysfontinfoFunctions.FpdfSysfontinfoNI.FPDF_SetSystemFontInfo(sysfontinfoObject.getNativeObject());
	}
}
