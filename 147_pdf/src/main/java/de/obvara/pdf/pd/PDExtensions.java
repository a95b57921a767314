package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * The extensions dictionary of the catalog (/Extensions): developer
 * extensions by prefix name.
 */
public class PDExtensions extends PDObject {

	/** Creates extensions dictionaries. */
	public static final MetaClass<PDExtensions> META = new MetaClass<PDExtensions>(PDExtensions.class) {
		@Override
		protected Class<? extends PDExtensions> doResolveClass(COSObject object) {
			return object.asDictionary() == null ? null : PDExtensions.class;
		}
	};

	public static final COSName CN_Type_Extensions = COSName.constant("Extensions"); //$NON-NLS-1$

	protected PDExtensions(COSObject object) {
		super(object);
	}

	@Override
	protected boolean cosIsIndirect() {
		// The extensions dictionary is kept directly inside the catalog.
		return false;
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_Extensions;
	}

	/**
	 * The developer extensions for prefix, or null.
	 *
	 * @param prefix the developer prefix, e.g. ESIC
	 * @return the extensions
	 */
	public PDDeveloperExtensions getExtension(COSName prefix) {
		// The developer prefix is the key itself; each prefix maps to one developer extensions
		// dictionary.
		return PDDeveloperExtensions.META.createFromCos(cosGetField(prefix));
	}

	public void addExtension(COSName prefix, PDDeveloperExtensions extension) {
		// The prefix is used as the key as given; a null extension is passed on as null.
		cosSetField(prefix, extension == null ? null : extension.cosGetObject());
	}

	public void removeExtension(COSName prefix) {
		cosRemoveField(prefix);
	}
}
