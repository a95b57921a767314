package de.obvara.pdf.pd;

import java.io.IOException;
import java.util.Map;

import de.obvara.pdf.cds.CDSDate;
import de.obvara.pdf.cos.COSCatalog;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSInfoDict;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.crypt.COSEncryption;
import de.obvara.pdf.crypt.ISystemSecurityHandler;
import de.obvara.pdf.crypt.PermissionFlags;
import de.obvara.pdf.st.EnumWriteMode;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.locator.ILocator;

/**
 * A PDF document at PD level: a view over a {@link COSDocument} giving access
 * to catalog, page tree, document information, forms and actions. There is at
 * most one PDDocument per COS document.
 */
public class PDDocument implements IAttributeSupport, IAdditionalActionSupport {

	public static final COSName DK_AcroForm = COSName.constant("AcroForm"); //$NON-NLS-1$

	public static final COSName DK_OpenAction = COSName.constant("OpenAction"); //$NON-NLS-1$

	public static final COSName DK_Outlines = COSName.constant("Outlines"); //$NON-NLS-1$

	public static final COSName DK_Extensions = COSName.constant("Extensions"); //$NON-NLS-1$

	public static final COSName DK_DSS = COSName.constant("DSS"); //$NON-NLS-1$

	public static final COSName DK_Perms = COSName.constant("Perms"); //$NON-NLS-1$

	public static final COSName DK_Pages = COSName.constant("Pages"); //$NON-NLS-1$

	public static final COSName DK_Names = COSName.constant("Names"); //$NON-NLS-1$

	public static final COSName DK_StructTreeRoot = COSName.constant("StructTreeRoot"); //$NON-NLS-1$

	public static final COSName DK_P = COSName.constant("P"); //$NON-NLS-1$

	/** The attribute of the COS document holding its PD document. */
	private static final Object ATTR_PDDOCUMENT = PDDocument.class;

	/**
	 * The PD document over doc (the same instance for the same COS document).
	 *
	 * @param doc the COS document
	 * @return the PD document or null if doc is null
	 */
	public static PDDocument createFromCos(COSDocument doc) {
		// A null COS document gives null, so callers can chain this onto a failed or absent load.
		if (doc == null) {
			return null;
		}
		// The lock on the COS document keeps two threads from each creating a wrapper. Keeping the
		// wrapper as an attribute of the COS document is what keeps it at one PDDocument per COS
		// document.
		synchronized (doc) {
			PDDocument result = (PDDocument) doc.getAttribute(ATTR_PDDOCUMENT);
			if (result == null) {
				result = new PDDocument(doc);
				// Registered before returning, so later calls for the same COS document find this
				// instance.
				doc.setAttribute(ATTR_PDDOCUMENT, result);
			}
			return result;
		}
	}

	/**
	 * Reads the document at locator.
	 *
	 * @param locator where the PDF is
	 * @return the document
	 * @throws IOException if reading fails
	 * @throws de.obvara.pdf.parser.COSLoadException if the data is no valid PDF
	 */
	public static PDDocument createFromLocator(ILocator locator) throws IOException,
			de.obvara.pdf.parser.COSLoadException {
		return createFromCos(COSDocument.createFromLocator(locator));
	}

	/**
	 * A new, empty document (catalog and an empty page tree).
	 *
	 * @return the new document
	 */
	public static PDDocument createNew() {
		PDDocument result = createFromCos(COSDocument.createNew());
		// Called only for its side effect: it creates /Pages and hangs it into the catalog, so a
		// new document always has a page tree.
		result.getPageTree();
		return result;
	}

	private final COSDocument cosDoc;

	private final AttributeMap attributes = new AttributeMap();

	private String name;

	protected PDDocument(COSDocument cosDoc) {
		this.cosDoc = cosDoc;
	}

	public COSDocument cosGetDoc() {
		return cosDoc;
	}

	public COSCatalog getCatalog() {
		return cosDoc.getCatalog();
	}

	protected COSDictionary cosGetCatalogDict() {
		return getCatalog().cosGetObject().asDictionary();
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	/* -------------------- pages -------------------- */

	/**
	 * The root of the page tree; created when missing.
	 *
	 * @return the page tree
	 */
	public PDPageTree getPageTree() {
		COSDictionary catalog = cosGetCatalogDict();
		COSObject pages = catalog.get(DK_Pages);
		// A missing /Pages entry is created here, which is why this getter can change the
		// document.
		if (pages.isNull()) {
			PDPageTree pageTree = createPageTree();
			// createPageTree returns an unattached tree, so it has to be put into the catalog
			// here.
			catalog.put(DK_Pages, pageTree.cosGetObject());
			return pageTree;
		}
		return PDPageTree.META.createFromCos(pages);
	}

	/**
	 * Creates a new, empty page tree, not yet part of this document (its callers hang it into
	 * the document's tree).
	 *
	 * @return the new page tree
	 */
	public PDPageTree createPageTree() {
		return PDPageTree.META.createNew();
	}

	/**
	 * Adds page at the end of the root page tree.
	 *
	 * @param page the page
	 */
	public void addPageNode(PDPage page) {
		getPageTree().addNode(page);
	}

	/* -------------------- catalog entries -------------------- */

	public de.obvara.pdf.pd.PDAcroForm getAcroForm() {
		return PDAcroForm.META.createFromCos(cosGetCatalogDict().get(DK_AcroForm));
	}

	public void setAcroForm(PDAcroForm acroForm) {
		// A null argument removes the catalog entry instead of storing a null value. The other
		// setters of catalog entries follow the same rule.
		if (acroForm == null) {
			cosGetCatalogDict().remove(DK_AcroForm);
		} else {
			cosGetCatalogDict().put(DK_AcroForm, acroForm.cosGetObject());
		}
	}

	/**
	 * Creates a new AcroForm for this document.
	 *
	 * @return the new form
	 */
	public PDAcroForm createAcroForm() {
		PDAcroForm acroForm = PDAcroForm.META.createNew();
		setAcroForm(acroForm);
		return acroForm;
	}

	@Override
	public PDAdditionalActions getAdditionalActions() {
		return PDAdditionalActions.META.createFromCos(cosGetCatalogDict().get(DK_AA));
	}

	public void setAdditionalActions(PDAdditionalActions actions) {
		if (actions == null) {
			cosGetCatalogDict().remove(DK_AA);
		} else {
			cosGetCatalogDict().put(DK_AA, actions.cosGetObject());
		}
	}

	/**
	 * The open action if it is an action (an explicit destination there
	 * gives null).
	 *
	 * @return the action
	 */
	public PDAction getOpenAction() {
		COSObject object = cosGetCatalogDict().get(DK_OpenAction);
		// /OpenAction may also hold an explicit destination, which is an array. Only a dictionary,
		// after following a reference, is wrapped as an action; anything else gives null.
		if (!(object.dereference() instanceof COSDictionary)) {
			return null;
		}
		return PDAction.META.createFromCos(object);
	}

	public void setOpenAction(PDAction action) {
		if (action == null) {
			cosGetCatalogDict().remove(DK_OpenAction);
		} else {
			cosGetCatalogDict().put(DK_OpenAction, action.cosGetObject());
		}
	}

	public PDOutline getOutline() {
		return PDOutline.META.createFromCos(cosGetCatalogDict().get(DK_Outlines));
	}

	public PDExtensions getExtensions() {
		return PDExtensions.META.createFromCos(cosGetCatalogDict().get(DK_Extensions));
	}

	public void setExtensions(PDExtensions extensions) {
		if (extensions == null) {
			cosGetCatalogDict().remove(DK_Extensions);
		} else {
			cosGetCatalogDict().put(DK_Extensions, extensions.cosGetObject());
		}
	}

	public PDDSS getDSS() {
		return PDDSS.META.createFromCos(cosGetCatalogDict().get(DK_DSS));
	}

	public void setDSS(PDDSS dss) {
		if (dss == null) {
			cosGetCatalogDict().remove(DK_DSS);
		} else {
			cosGetCatalogDict().put(DK_DSS, dss.cosGetObject());
		}
	}

	/**
	 * Registers signature in the permissions dictionary (/Perms) under key
	 * (e.g. DocMDP).
	 *
	 * @param key the permission handler name
	 * @param signature the signature dictionary
	 */
	public void setPermissions(COSName key, PDSignature signature) {
		COSDictionary perms = cosGetPermissionsDict();
		// With no /Perms and nothing to remove, this returns without adding an empty dictionary to
		// the catalog.
		if (perms == null) {
			if (signature == null) {
				return;
			}
			// The new /Perms is attached to the catalog before the entry is put, so the entry is
			// never left outside the document.
			perms = COSDictionary.create();
			cosGetCatalogDict().put(DK_Perms, perms);
		}
		if (signature == null) {
			// Removing leaves the /Perms dictionary in place, even when it becomes empty.
			perms.remove(key);
		} else {
			perms.put(key, signature.cosGetObject());
		}
	}

	/**
	 * Adds a named destination to the /Dests name tree of the /Names
	 * dictionary.
	 *
	 * @param name the name
	 * @param destination the destination (array or dictionary with /D)
	 */
	public void addDestination(String name, COSObject destination) {
		COSDictionary names = cosGetCatalogDict().get(DK_Names).asDictionary();
		// /Names is created on the first named destination.
		if (names == null) {
			names = COSDictionary.create();
			cosGetCatalogDict().put(DK_Names, names);
		}
		COSDictionary dests = names.get(PDDestination.DK_Dests).asDictionary();
		de.obvara.pdf.cds.CDSNameTreeNode tree;
		// Without a /Dests tree, a new root leaf is created and registered under /Names before the
		// name is added.
		if (dests == null) {
			tree = de.obvara.pdf.cds.CDSNameTreeNode.createRootLeaf();
			names.put(PDDestination.DK_Dests, tree.cosGetObject());
		} else {
			tree = de.obvara.pdf.cds.CDSNameTreeNode.createFromCos(dests);
		}
		// The name tree decides where name goes; adding an existing name goes through the same
		// call.
		tree.put(name, destination);
	}

	public PDStructTreeRoot getStructTreeRoot() {
		return PDStructTreeRoot.META.createFromCos(cosGetStructTreeRoot());
	}

	public COSObject cosGetStructTreeRoot() {
		return cosGetCatalogDict().get(DK_StructTreeRoot);
	}

	/**
	 * The /Perms dictionary of the catalog, or null.
	 *
	 * @return the dictionary
	 */
	public COSDictionary cosGetPermissionsDict() {
		return cosGetCatalogDict().get(DK_Perms).asDictionary();
	}

	/* -------------------- document information -------------------- */

	protected COSInfoDict getInfoDict() {
		return cosDoc.getInfoDict();
	}

	/**
	 * Replaces the document information dictionary (null removes it).
	 *
	 * @param info the new info dictionary
	 */
	public void setInfoDict(COSInfoDict info) {
		cosDoc.setInfoDict(info);
	}

	protected String getInfo(COSName key) {
		COSInfoDict info = getInfoDict();
		// No info dictionary and a missing entry both give null.
		if (info == null) {
			return null;
		}
		COSObject value = info.cosGetField(key);
		return value.isNull() ? null : value.stringValue();
	}

	protected void setInfo(COSName key, String value) {
		COSInfoDict info = getInfoDict();
		// Setting null on a document without an info dictionary does not create one just to remove
		// a field.
		if (info == null) {
			if (value == null) {
				return;
			}
			info = COSInfoDict.createNew();
			setInfoDict(info);
		}
		if (value == null) {
			info.cosRemoveField(key);
		} else {
			info.cosSetField(key, de.obvara.pdf.cos.COSString.create(value));
		}
	}

	public String getAuthor() {
		return getInfo(COSInfoDict.DK_Author);
	}

	public void setAuthor(String value) {
		setInfo(COSInfoDict.DK_Author, value);
	}

	public String getCreator() {
		return getInfo(COSInfoDict.DK_Creator);
	}

	public void setCreator(String value) {
		setInfo(COSInfoDict.DK_Creator, value);
	}

	public String getKeywords() {
		return getInfo(COSInfoDict.DK_Keywords);
	}

	public void setKeywords(String value) {
		setInfo(COSInfoDict.DK_Keywords, value);
	}

	public String getProducer() {
		return getInfo(COSInfoDict.DK_Producer);
	}

	public void setProducer(String value) {
		setInfo(COSInfoDict.DK_Producer, value);
	}

	public String getSubject() {
		return getInfo(COSInfoDict.DK_Subject);
	}

	public void setSubject(String value) {
		setInfo(COSInfoDict.DK_Subject, value);
	}

	public String getTitle() {
		return getInfo(COSInfoDict.DK_Title);
	}

	public void setTitle(String value) {
		setInfo(COSInfoDict.DK_Title, value);
	}

	public String getCreationDateString() {
		return getInfo(COSInfoDict.DK_CreationDate);
	}

	public CDSDate getCreationDate() {
		return CDSDate.createFromString(getCreationDateString());
	}

	public String getModDateString() {
		return getInfo(COSInfoDict.DK_ModDate);
	}

	public CDSDate getModDate() {
		return CDSDate.createFromString(getModDateString());
	}

	/* -------------------- state and storage -------------------- */

	public ILocator getLocator() {
		return cosDoc.getLocator();
	}

	/**
	 * The name of the document (the locator's name by default).
	 *
	 * @return the name
	 */
	public String getName() {
		// An explicitly set name wins. Setting null falls back to the COS document's name again.
		return name == null ? cosDoc.getName() : name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isDirty() {
		return cosDoc.isDirty();
	}

	public boolean isEncrypted() {
		return cosDoc.isEncrypted();
	}

	/**
	 * true when the AcroForm holds a signed signature field.
	 *
	 * @return whether the document is signed
	 */
	public boolean isSigned() {
		PDAcroForm acroForm = getAcroForm();
		// A document without an AcroForm counts as not signed.
		return acroForm != null && acroForm.isSigned();
	}

	/**
	 * The permissions the current user has on this document (all when not
	 * encrypted).
	 *
	 * @return the permissions
	 */
	public PermissionFlags getAccessPermissions() {
		// Unencrypted documents grant every permission.
		if (!isEncrypted()) {
			return new PermissionFlags(PermissionFlags.ALL);
		}
		// The security handler used for reading is asked first. Failing that, the /P value of the
		// trailer's encryption dictionary is used, and if that is missing too, all permissions are
		// granted.
		ISystemSecurityHandler handler = cosDoc.stGetDoc().getReadSecurityHandler();
		if (handler != null && handler.getSecurityHandler() != null) {
			return handler.getSecurityHandler().getPermissionFlags();
		}
		COSDictionary encrypt = cosDoc.getTrailer().cosGetEncryption();
		COSEncryption encryption = COSEncryption.createFromCos(encrypt);
		return new PermissionFlags(encryption == null ? PermissionFlags.ALL : encryption.getP());
	}

	/**
	 * How the document should be written at the next save.
	 *
	 * @return the write mode
	 */
	public EnumWriteMode getWriteModeHint() {
		return cosDoc.getWriteModeHint();
	}

	public void setWriteModeHint(EnumWriteMode mode) {
		cosDoc.setWriteModeHint(mode);
	}

	public void save() throws IOException {
		cosDoc.save();
	}

	public void save(ILocator locator) throws IOException {
		// Same as the three-argument save with no options.
		cosDoc.save(locator, null);
	}

	public void save(ILocator locator, Map<String, Object> options) throws IOException {
		cosDoc.save(locator, options);
	}

	/**
	 * Reverts the document to the state stored at locator.
	 *
	 * @param locator the earlier state
	 * @throws IOException if reading fails
	 * @throws de.obvara.pdf.parser.COSLoadException if the earlier state is no valid PDF
	 */
	public void restore(ILocator locator) throws IOException, de.obvara.pdf.parser.COSLoadException {
		// The earlier state is read into a separate COS document. Only its copied catalog and info
		// end up in this one.
		COSDocument other = COSDocument.createFromLocator(locator);
		try {
			copyContents(other, cosDoc);
		} finally {
			// Closed even when copying fails. The copies are deep, so this document keeps nothing
			// of the closed one.
			other.close();
		}
		// Raised after copying, so observers see the restored content.
		cosDoc.triggerChanged(COSDocument.SLOT_ALL, null, null);
	}

	/**
	 * Makes the catalog and info of target deep copies of those of source.
	 */
	protected static void copyContents(COSDocument source, COSDocument target) {
		COSCatalog catalog = source.getCatalog();
		COSDictionary catalogCopy = catalog.cosGetObject().copyDeep().asDictionary();
		// The trailer refers to /Root and /Info by indirect reference in PDF, so the copies are
		// made indirect before they are set.
		catalogCopy.beIndirect();
		target.getTrailer().setCatalog(COSCatalog.createFromCos(catalogCopy));
		COSInfoDict info = source.getInfoDict();
		// A source without info removes the target's info instead of keeping the old one.
		if (info == null) {
			target.setInfoDict(null);
		} else {
			COSDictionary infoCopy = info.cosGetObject().copyDeep().asDictionary();
			infoCopy.beIndirect();
			target.setInfoDict(COSInfoDict.createFromCos(infoCopy));
		}
		// The version is taken over too, so features of the source version stay declared.
		target.setVersion(source.getVersion());
	}

	/**
	 * An independent copy of this document (not saved anywhere).
	 *
	 * @return the copy
	 * @throws IOException if copying fails
	 */
	public PDDocument copyDeep() throws IOException {
		// A fresh COS document, so createFromCos builds a new PDDocument. The name and attributes
		// of this one are not carried over.
		COSDocument copy = COSDocument.createNew();
		copyContents(cosDoc, copy);
		return createFromCos(copy);
	}

	public void close() throws IOException {
		cosDoc.close();
	}

	@Override
	public String toString() {
		return "PDDocument " + getName(); //$NON-NLS-1$
	}
}
