package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * The build properties of a signature (/Prop_Build): build data of the
 * filter, the public key security handler and the application.
 */
public class PDBuildProperties extends PDObject {

	/** Creates build properties dictionaries. */
	public static final MetaClass<PDBuildProperties> META = new MetaClass<PDBuildProperties>(
			PDBuildProperties.class) {
		@Override
		protected Class<? extends PDBuildProperties> doResolveClass(COSObject object) {
			// A missing entry or one that is not a dictionary gives null, which the getters below
			// pass on.
			return object.asDictionary() == null ? null : PDBuildProperties.class;
		}
	};

	public static final COSName DK_Filter = COSName.constant("Filter"); //$NON-NLS-1$

	public static final COSName DK_PubSec = COSName.constant("PubSec"); //$NON-NLS-1$

	public static final COSName DK_App = COSName.constant("App"); //$NON-NLS-1$

	protected PDBuildProperties(COSObject object) {
		super(object);
	}

	@Override
	protected boolean cosIsIndirect() {
		return false;
	}

	public PDBuildData getFilter() {
		return PDBuildData.META.createFromCos(cosGetField(DK_Filter));
	}

	public void setFilter(PDBuildData data) {
		// The given dictionary object is stored; a null data clears the entry, as in the other
		// setters.
		cosSetField(DK_Filter, data == null ? null : data.cosGetObject());
	}

	public PDBuildData getPubSec() {
		return PDBuildData.META.createFromCos(cosGetField(DK_PubSec));
	}

	public void setPubSec(PDBuildData data) {
		cosSetField(DK_PubSec, data == null ? null : data.cosGetObject());
	}

	public PDBuildData getApp() {
		return PDBuildData.META.createFromCos(cosGetField(DK_App));
	}

	public void setApp(PDBuildData data) {
		cosSetField(DK_App, data == null ? null : data.cosGetObject());
	}
}
