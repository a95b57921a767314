package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNull;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.font.PDFont;

/**
 * A resource dictionary: named fonts, XObjects, color spaces, patterns,
 * graphics states and others, grouped by resource type.
 */
public class PDResources extends PDObject {

	/** Creates resource dictionaries. */
	public static final MetaClass<PDResources> META = new MetaClass<PDResources>(PDResources.class) {
		@Override
		protected Class<? extends PDResources> doResolveClass(COSObject object) {
			// Any dictionary resolves as resources.
			return object.asDictionary() == null ? null : PDResources.class;
		}
	};

	public static final COSName CN_RT_ColorSpace = COSName.constant("ColorSpace"); //$NON-NLS-1$

	public static final COSName CN_RT_ExtGState = COSName.constant("ExtGState"); //$NON-NLS-1$

	public static final COSName CN_RT_Font = COSName.constant("Font"); //$NON-NLS-1$

	public static final COSName CN_RT_Pattern = COSName.constant("Pattern"); //$NON-NLS-1$

	public static final COSName CN_RT_ProcSet = COSName.constant("ProcSet"); //$NON-NLS-1$

	public static final COSName CN_RT_Properties = COSName.constant("Properties"); //$NON-NLS-1$

	public static final COSName CN_RT_Shading = COSName.constant("Shading"); //$NON-NLS-1$

	public static final COSName CN_RT_XObject = COSName.constant("XObject"); //$NON-NLS-1$

	protected PDResources(COSObject object) {
		super(object);
	}

	@Override
	protected boolean cosIsIndirect() {
		return false;
	}

	/**
	 * The dictionary of the resources of one type, or null.
	 *
	 * @param resourceType e.g. {@link #CN_RT_Font}
	 * @return the dictionary
	 */
	public COSDictionary cosGetResources(COSName resourceType) {
		// Null when the type entry is missing or is not a dictionary.
		return cosGetField(resourceType).asDictionary();
	}

	/**
	 * The resource name of type resourceType (COS null when missing).
	 *
	 * @param resourceType the resource type
	 * @param name the resource name
	 * @return the resource
	 */
	public COSObject cosGetResource(COSName resourceType, COSName name) {
		COSDictionary dict = cosGetResources(resourceType);
		// A missing type dictionary or a null name yields COSNull.NULL, never null, so callers can
		// test isNull() directly.
		if (dict == null || name == null) {
			return COSNull.NULL;
		}
		return dict.get(name);
	}

	/**
	 * Adds (or replaces) a resource.
	 *
	 * @param resourceType the resource type
	 * @param name the resource name
	 * @param resource the resource
	 */
	public void cosAddResource(COSName resourceType, COSName name, COSObject resource) {
		COSDictionary dict = cosGetResources(resourceType);
		// The per-type dictionary is created on first use.
		if (dict == null) {
			dict = COSDictionary.create();
			cosSetField(resourceType, dict);
		}
		// An existing entry under the same name is overwritten.
		dict.put(name, resource);
	}

	/**
	 * Removes a resource.
	 *
	 * @param resourceType the resource type
	 * @param name the resource name
	 * @return the removed object or null
	 */
	public COSObject cosRemoveResource(COSName resourceType, COSName name) {
		COSDictionary dict = cosGetResources(resourceType);
		// Null when there is no dictionary of that type.
		return dict == null ? null : dict.remove(name);
	}

	/**
	 * Adds resource under a new generated name (prefix plus number) unless it
	 * is there already.
	 *
	 * @param resourceType the resource type
	 * @param prefix the name prefix
	 * @param resource the resource
	 * @return the name used
	 */
	public COSName createResource(COSName resourceType, String prefix, COSObject resource) {
		COSDictionary dict = cosGetResources(resourceType);
		if (dict != null) {
			for (COSName key : dict.keySet()) {
				// Reuse is by object identity against the dereferenced resource, so an equal but
				// distinct object gets a second name.
				if (dict.get(key) == resource.dereference()) {
					return key;
				}
			}
		}
		int i = 0;
		COSName name;
		do {
			// Numbering starts at 0 and takes the first free name, so gaps are reused. Example:
			// with F0 and F1 taken, prefix "F" gives F2.
			name = COSName.create(prefix + (i++));
		} while (!cosGetResource(resourceType, name).isNull());
		cosAddResource(resourceType, name, resource);
		return name;
	}

	public PDFont getFontResource(COSName name) {
		COSObject object = cosGetResource(CN_RT_Font, name);
		// Returns null rather than handing COS null to the factory.
		if (object.isNull()) {
			return null;
		}
		return PDFont.META.createFromCos(object);
	}

	public void addFontResource(COSName name, PDFont font) {
		cosAddResource(CN_RT_Font, name, font.cosGetObject());
	}

	public PDColorSpace getColorSpaceResource(COSName name) {
		return PDColorSpace.META.createFromCos(cosGetResource(CN_RT_ColorSpace, name));
	}

	public void addColorSpaceResource(COSName name, PDColorSpace colorSpace) {
		cosAddResource(CN_RT_ColorSpace, name, colorSpace.cosGetObject());
	}

	public PDExtGState getExtGStateResource(COSName name) {
		return PDExtGState.META.createFromCos(cosGetResource(CN_RT_ExtGState, name));
	}

	public void addExtGStateResource(COSName name, PDExtGState extGState) {
		cosAddResource(CN_RT_ExtGState, name, extGState.cosGetObject());
	}

	public PDPattern getPatternResource(COSName name) {
		return PDPattern.META.createFromCos(cosGetResource(CN_RT_Pattern, name));
	}

	public void addPatternResource(COSName name, PDPattern pattern) {
		cosAddResource(CN_RT_Pattern, name, pattern.cosGetObject());
	}

	/**
	 * The XObject resource (a {@link PDForm} or {@link PDImage}), or null.
	 *
	 * @param name the name
	 * @return the XObject
	 */
	public PDObject getXObjectResource(COSName name) {
		COSObject object = cosGetResource(CN_RT_XObject, name);
		// Only a stream with /Subtype /Image becomes a PDImage; everything else, non-streams
		// included, goes to the form factory.
		if (PDImage.CN_Subtype_Image.equals(object.asStream() == null ? null
				: object.asStream().getDict().get(DK_Subtype))) {
			return PDImage.META.createFromCos(object);
		}
		return PDForm.META.createFromCos(object);
	}

	public void addXObjectResource(COSName name, PDObject xobject) {
		cosAddResource(CN_RT_XObject, name, xobject.cosGetObject());
	}

	/**
	 * Adds xobject under a generated name unless it is there already.
	 *
	 * @param xobject the XObject
	 * @return its resource name
	 */
	public COSName createXObjectResource(PDObject xobject) {
		// Images are named Im0, Im1, ...; every other XObject is named Fm0, Fm1, ....
		String prefix = xobject instanceof PDImage ? "Im" : "Fm"; //$NON-NLS-1$ //$NON-NLS-2$
		return createResource(CN_RT_XObject, prefix, xobject.cosGetObject());
	}

	public COSName createFontResource(PDFont font) {
		return createResource(CN_RT_Font, "F", font.cosGetObject()); //$NON-NLS-1$
	}

	public COSName createExtGStateResource(PDExtGState extGState) {
		return createResource(CN_RT_ExtGState, "GS", extGState.cosGetObject()); //$NON-NLS-1$
	}
}
