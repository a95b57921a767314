package de.obvara.pdf.st;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSCatalog;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSDocumentElement;
import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSObjectKey;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.cos.COSTrailer;
import de.obvara.pdf.crypt.COSEncryption;
import de.obvara.pdf.crypt.COSSecurityException;
import de.obvara.pdf.crypt.ISystemSecurityHandler;
import de.obvara.pdf.crypt.PermissionFlags;
import de.obvara.pdf.crypt.StandardSecurityHandler;
import de.obvara.pdf.crypt.SystemSecurityHandler;
import de.obvara.pdf.parser.COSLoadException;
import de.obvara.pdf.parser.PDFBoxConverter;
import de.obvara.pdf.writer.COSWriter;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.authenticate.PasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.locator.TransientLocator;
import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.randomaccess.RandomAccessByteArray;
import de.obvara.tools.ui.Toolkit;

/**
 * The file structure of a PDF document: the bytes of the file, its cross
 * reference sections (revisions), the trailer and the indirect objects by
 * number. Objects are read on first use (Apache PDFBox parses the file).
 * Saving writes either the whole file or appends the changed objects with a
 * new cross reference section (incremental update).
 */
public class STDocument implements INotificationSupport {

	/** Option: the password to open an encrypted file. */
	public static final String OPTION_PASSWORD = "password"; //$NON-NLS-1$

	/** Option: the security handler to read (and write) the file. */
	public static final String OPTION_SYSTEM_SECURITY_HANDLER = "systemSecurityHandler"; //$NON-NLS-1$

	/** Option: the {@link EnumWriteMode} to save with. */
	public static final String OPTION_WRITE_MODE_HINT = "writeModeHint"; //$NON-NLS-1$

	private static final COSName CN_Type = COSName.constant("Type"); //$NON-NLS-1$

	private static final COSName CN_XRef = COSName.constant("XRef"); //$NON-NLS-1$

	private static final COSName CN_ObjStm = COSName.constant("ObjStm"); //$NON-NLS-1$

	private static final COSName CN_Linearized = COSName.constant("Linearized"); //$NON-NLS-1$

	private static final Set<COSName> XREF_KEYS = new HashSet<COSName>();

	static {
		// These keys describe a cross reference section, not the document. A loaded trailer keeps
		// only Size of them, and a written trailer gets none copied, because each write builds its
		// own.
		for (String key : new String[] { "Prev", "XRefStm", "Type", "W", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"Index", "Filter", "DecodeParms", "Length", "DL", "F", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				"FFilter", "FDecodeParms", "Size" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			XREF_KEYS.add(COSName.constant(key));
		}
	}

	/**
	 * A new document with an empty catalog and page tree, on a transient locator until it is saved.
	 */
	public static STDocument createNew() {
		STDocument result = new STDocument(new TransientLocator("unknown", "pdf")); //$NON-NLS-1$ //$NON-NLS-2$
		result.version = "1.7"; //$NON-NLS-1$
		result.initTrailer(COSDictionary.create());
		COSDictionary pages = COSDictionary.create();
		pages.put(CN_Type, COSName.constant("Pages")); //$NON-NLS-1$
		pages.put(COSName.constant("Kids"), COSArray.create()); //$NON-NLS-1$
		pages.put(COSName.constant("Count"), COSInteger.create(0)); //$NON-NLS-1$
		pages.beIndirect();
		COSCatalog catalog = COSCatalog.createNew();
		catalog.cosGetDict().put(COSCatalog.DK_Pages, pages);
		result.getTrailer().setCatalog(catalog);
		// The document is marked dirty, so the first save writes the new catalog and page tree.
		result.dirty = true;
		return result;
	}

	/**
	 * The document read from locator.
	 */
	public static STDocument createFromLocator(ILocator locator, Map options)
			throws IOException, COSLoadException {
		STDocument result = new STDocument(locator);
		result.load(LocatorTools.getBytes(locator), options);
		return result;
	}

	/**
	 * A document read from bytes (without locator).
	 */
	public static STDocument createFromBytes(byte[] bytes, Map options)
			throws COSLoadException {
		// Without a locator, getRandomAccess returns null and save needs an explicit target.
		STDocument result = new STDocument(null);
		try {
			result.load(bytes, options);
		} catch (IOException e) {
			throw new COSLoadException(e.getMessage(), e);
		}
		return result;
	}

	private final COSDocument doc;

	private ILocator locator;

	private byte[] data;

	/** The file as read by the PDF engine. */
	private org.apache.pdfbox.cos.COSDocument engine;

	private java.io.Closeable engineHolder;

	private final Map<COSObjectKey, COSIndirectObject> objects = new LinkedHashMap<COSObjectKey, COSIndirectObject>();

	private int nextNumber = 1;

	private COSDictionary trailer;

	private STXRefSection xrefSection;

	private String version = "1.7"; //$NON-NLS-1$

	private boolean dirty;

	private boolean closed;

	private ISystemSecurityHandler readSecurityHandler;

	private ISystemSecurityHandler writeSecurityHandler;

	private EnumWriteMode writeModeHint = EnumWriteMode.UNDEFINED;

	private IRandomAccess randomAccess;

	/** The trailer of the last full write. */
	private COSDictionary writtenTrailer;

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	protected STDocument(ILocator locator) {
		this.locator = locator;
		this.doc = new COSDocument(this);
	}

	/**
	 * Register an indirect object without number: it gets the next free one.
	 */
	public synchronized void addObject(COSIndirectObject io) {
		// A new object takes nextNumber with generation 0. A given key raises nextNumber past it,
		// so adding key 12 while nextNumber is 5 makes it 13.
		if (io.getKey() == null) {
			COSObjectKey key = new COSObjectKey(nextNumber++, 0);
			io.basicSetKey(key);
		} else if (io.getObjectNumber() >= nextNumber) {
			nextNumber = io.getObjectNumber() + 1;
		}
		objects.put(io.getKey(), io);
	}

	@Override
	public <T extends Event> void addNotificationListener(
			EventType<? extends T> type, INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	public void close() throws IOException {
		if (closed) {
			return;
		}
		// closed is set first, so a second call returns at once even if closing below throws; the
		// engine is closed in any case.
		closed = true;
		try {
			if (randomAccess != null) {
				randomAccess.close();
				randomAccess = null;
			}
		} finally {
			closeEngine();
		}
	}

	protected void closeEngine() throws IOException {
		if (engineHolder != null) {
			engineHolder.close();
		}
		engineHolder = null;
		engine = null;
	}

	protected static boolean isFDF(byte[] bytes) {
		// Only the first 1024 bytes are searched, and a file holding both markers counts as PDF.
		// ISO 8859-1 maps each byte to one char.
		String start = new String(bytes, 0, Math.min(bytes.length, 1024),
				StandardCharsets.ISO_8859_1);
		return start.contains("%FDF-") && !start.contains("%PDF-"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The COS document of this file.
	 */
	public COSDocument getDoc() {
		return doc;
	}

	public ILocator getLocator() {
		return locator;
	}

	/**
	 * The indirect object with this number and generation (one instance per
	 * key; it may not exist).
	 */
	public synchronized COSIndirectObject getObjectReference(int number,
			int generation) {
		COSObjectKey key = new COSObjectKey(number, generation);
		COSIndirectObject result = objects.get(key);
		// Creating the object on demand keeps one instance per key, which the offsets map in
		// writeXRefAndTrailer relies on. Asking for a number also reserves it against addObject.
		if (result == null) {
			result = COSIndirectObject.create(doc, key);
			objects.put(key, result);
			if (number >= nextNumber) {
				nextNumber = number + 1;
			}
		}
		return result;
	}

	/**
	 * The random access on the file of this document (opened on first use,
	 * closed with the document).
	 */
	public synchronized IRandomAccess getRandomAccess() throws IOException {
		if (randomAccess == null && locator != null) {
			randomAccess = locator.getRandomAccess();
		}
		return randomAccess;
	}

	/**
	 * The security handler the file was read with (null if not encrypted).
	 */
	public ISystemSecurityHandler getReadSecurityHandler() {
		return readSecurityHandler;
	}

	public COSTrailer getTrailer() {
		return COSTrailer.createFromCos(trailer);
	}

	public String getVersion() {
		return version;
	}

	/**
	 * The security handler the file will be written with (null to write it
	 * unencrypted).
	 */
	public ISystemSecurityHandler getWriteSecurityHandler() {
		return writeSecurityHandler;
	}

	public EnumWriteMode getWriteModeHint() {
		return writeModeHint;
	}

	/**
	 * The newest cross reference section (null for a new or damaged file).
	 */
	public STXRefSection getXRefSection() {
		return xrefSection;
	}

	/**
	 * The length of the file as last read or written.
	 */
	public long getLength() {
		return data == null ? 0 : data.length;
	}

	/**
	 * The file bytes as last read or written.
	 */
	public byte[] getBytes() {
		return data;
	}

	public boolean isClosed() {
		return closed;
	}

	public boolean isDirty() {
		return dirty;
	}

	public boolean isEncrypted() {
		return trailer != null && !trailer.get(COSTrailer.DK_Encrypt).isNull();
	}

	public boolean isReadOnly() {
		return locator != null && locator.isReadOnly();
	}

	protected void initTrailer(COSDictionary newTrailer) {
		trailer = newTrailer;
		COSIndirectObject.createAnchor(doc, trailer);
	}

	protected void load(byte[] bytes, Map options) throws IOException,
			COSLoadException {
		data = bytes;
		// The header gives the version first; a newer catalog /Version may raise it below.
		version = readHeaderVersion(bytes);
		String password = options == null ? null : (String) options
				.get(OPTION_PASSWORD);
		try {
			if (isFDF(bytes)) {
				org.apache.pdfbox.pdmodel.fdf.FDFDocument fdf = org.apache.pdfbox.Loader
						.loadFDF(new java.io.ByteArrayInputStream(bytes));
				engineHolder = fdf;
				engine = fdf.getDocument();
			} else {
				org.apache.pdfbox.pdmodel.PDDocument pdf;
				try {
					pdf = org.apache.pdfbox.Loader.loadPDF(bytes,
							password == null ? "" : password); //$NON-NLS-1$
				} catch (org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException e) {
					// no password given and the empty one does not open the
					// file: the password provider asks for it
					password = password == null ? askPassword(options) : null;
					if (password == null) {
						throw e;
					}
					pdf = org.apache.pdfbox.Loader.loadPDF(bytes, password);
				}
				engineHolder = pdf;
				engine = pdf.getDocument();
			}
		} catch (org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException e) {
			throw new COSLoadException(e.getMessage(), e);
		} catch (IOException e) {
			throw new COSLoadException(e.getMessage(), e);
		}
		org.apache.pdfbox.cos.COSDocument cosDoc = engine;
		// nextNumber moves past every number in the engine's table, so new objects never reuse
		// one.
		for (org.apache.pdfbox.cos.COSObjectKey key : cosDoc.getXrefTable()
				.keySet()) {
			if (key.getNumber() >= nextNumber) {
				nextNumber = (int) key.getNumber() + 1;
			}
		}
		// The newest section gives the /Prev offset for the next incremental save.
		xrefSection = new STXRefParser(bytes, bytes.length).parse();
		COSDictionary loadedTrailer = (COSDictionary) PDFBoxConverter
				.fromPDFBox(cosDoc.getTrailer(), this::resolve);
		// The section keys would be stale after the next write. Size stays, because it raises
		// nextNumber below.
		for (COSName key : XREF_KEYS) {
			if (!key.equals(COSTrailer.DK_Size)) {
				loadedTrailer.basicRemoveSilent(key);
			}
		}
		initTrailer(loadedTrailer);
		// Example: /Size 40 with highest object 35 gives nextNumber 40, since numbers up to Size-1
		// count as taken.
		int size = getTrailer().getSize();
		if (size > nextNumber) {
			nextNumber = size;
		}
		COSCatalog catalog = doc.getCatalog();
		if (catalog != null) {
			String catalogVersion = catalog.getVersion();
			// Versions compare as strings: "1.7" is above "1.4", and "2.0" is above "1.7".
			if (catalogVersion != null
					&& catalogVersion.compareTo(version) > 0) {
				version = catalogVersion;
			}
		}
		if (isEncrypted()) {
			readSecurityHandler = createReadSecurityHandler(password);
			writeSecurityHandler = readSecurityHandler;
		}
		if (options != null) {
			Object handler = options.get(OPTION_SYSTEM_SECURITY_HANDLER);
			// A handler from the options replaces the one built from the password, and only for
			// encrypted files. Read and write share one instance, which lets save append.
			if (handler instanceof ISystemSecurityHandler && isEncrypted()) {
				readSecurityHandler = (ISystemSecurityHandler) handler;
				writeSecurityHandler = readSecurityHandler;
			}
			Object mode = options.get(OPTION_WRITE_MODE_HINT);
			if (mode instanceof EnumWriteMode) {
				writeModeHint = (EnumWriteMode) mode;
			}
		}
		// reading (e.g. setting up the security handler) changes nothing
		for (COSIndirectObject io : new ArrayList<COSIndirectObject>(
				objects.values())) {
			io.setDirty(false);
		}
		dirty = false;
	}

	/**
	 * The password that the password provider of the loader's options
	 * ("passwordProvider"), else the application's one gives (it asks the
	 * user); null without a provider, when it is cancelled or when the program
	 * runs silently.
	 */
	protected String askPassword(Map options) throws IOException {
		Object given = options == null ? null : options.get("passwordProvider"); //$NON-NLS-1$
		IPasswordProvider provider = given instanceof IPasswordProvider ? (IPasswordProvider) given
				: PasswordProvider.get();
		// Both a missing provider and silent mode give null, so load rethrows the password error
		// instead of asking.
		if (provider == null || Toolkit.get().isSilent()) {
			return null;
		}
		Secret secret = provider.getPassword();
		try {
			return secret == null ? null : secret.getString();
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/**
	 * The security handler for the /Encrypt dictionary of the file,
	 * authenticated with password (empty when null).
	 */
	protected ISystemSecurityHandler createReadSecurityHandler(String password) {
		COSDictionary encrypt = trailer.get(COSTrailer.DK_Encrypt)
				.asDictionary();
		if (encrypt == null) {
			return null;
		}
		SystemSecurityHandler result = SystemSecurityHandler
				.createFromCos(encrypt);
		COSArray id = trailer.get(COSTrailer.DK_ID).asArray();
		// The first /ID element is handed to the handler as the file id.
		if (id != null && id.get(0).asString() != null) {
			result.setFileId(id.get(0).asString().byteValue());
		}
		COSName filter = encrypt.get(COSEncryption.DK_Filter).asName();
		if (COSEncryption.CN_Filter_Standard.equals(filter)) {
			try {
				COSObject r = encrypt.get(COSEncryption.DK_R);
				// A missing /R counts as revision 2.
				int revision = r.asNumber() == null ? 2 : r.asNumber()
						.intValue();
				StandardSecurityHandler handler = StandardSecurityHandler
						.createForRevision(revision);
				handler.setSystemSecurityHandler(result);
				result.setSecurityHandler(handler);
				// One password is set as both user and owner password, with ISO 8859-1 giving one
				// byte per char.
				if (password != null) {
					handler.setUserPassword(password
							.getBytes(StandardCharsets.ISO_8859_1));
					handler.setOwnerPassword(password
							.getBytes(StandardCharsets.ISO_8859_1));
				}
				handler.initialize();
			} catch (COSSecurityException e) {
				// the file was opened; writing it encrypted will fail
			}
		}
		return result;
	}

	protected COSDocumentElement resolve(COSObjectKey key) {
		return getObjectReference(key.getObjectNumber(),
				key.getGenerationNumber());
	}

	protected static String readHeaderVersion(byte[] bytes) {
		byte[] header = (isFDF(bytes) ? "%FDF-" : "%PDF-").getBytes(StandardCharsets.ISO_8859_1); //$NON-NLS-1$ //$NON-NLS-2$
		// The bound keeps room for the marker plus three chars, so no read passes the end.
		// Example: "%PDF-1.7" gives "1.7". A shorter file, or one without the marker, gives "1.4".
		int max = Math.min(bytes.length - header.length - 3, 1024);
		for (int i = 0; i < max; i++) {
			boolean match = true;
			for (int j = 0; j < header.length; j++) {
				if (bytes[i + j] != header[j]) {
					match = false;
					break;
				}
			}
			if (match) {
				return new String(bytes, i + header.length, 3,
						StandardCharsets.ISO_8859_1);
			}
		}
		return "1.4"; //$NON-NLS-1$
	}

	/**
	 * Read the object with key from the file; null if it does not exist.
	 */
	public synchronized COSObject loadObject(COSObjectKey key) {
		// Without an engine (a new document, or after close) nothing can be read.
		if (engine == null) {
			return null;
		}
		try {
			org.apache.pdfbox.cos.COSObject pooled = engine
					.getObjectFromPool(
							new org.apache.pdfbox.cos.COSObjectKey(key
									.getObjectNumber(), key
									.getGenerationNumber()));
			org.apache.pdfbox.cos.COSBase base = pooled.getObject();
			if (base == null) {
				return null;
			}
			COSDocumentElement element = PDFBoxConverter.fromPDFBox(base,
					this::resolve);
			return element.dereference();
		} catch (IOException e) {
			// The IOException becomes unchecked, so code resolving references needs no throws
			// clause.
			throw new de.obvara.pdf.cos.COSRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * The permissions the current user has (all when not encrypted).
	 */
	public PermissionFlags getAccessPermissions() {
		// No read handler, or one without a security handler (a non-Standard filter), grants all
		// permissions.
		if (readSecurityHandler != null
				&& readSecurityHandler.getSecurityHandler() != null) {
			return readSecurityHandler.getSecurityHandler()
					.getPermissionFlags();
		}
		return new PermissionFlags(PermissionFlags.ALL);
	}

	/**
	 * Replace the contents by the file at newLocator.
	 */
	public synchronized void restore(ILocator newLocator) throws IOException,
			COSLoadException {
		// The new bytes are read before anything is closed, so a failing read leaves this document
		// as it was.
		byte[] bytes = LocatorTools.getBytes(newLocator);
		if (randomAccess != null) {
			randomAccess.close();
			randomAccess = null;
		}
		closeEngine();
		objects.clear();
		readSecurityHandler = null;
		writeSecurityHandler = null;
		nextNumber = 1;
		// load gets no options, so no password provider or handler from the first load is used
		// again.
		load(bytes, null);
		ILocator old = locator;
		locator = newLocator;
		dirty = false;
		if (old != newLocator) {
			dispatcher.triggerChanged("locator", old, newLocator); //$NON-NLS-1$
		}
	}

	/**
	 * An independent copy (written fully and read again, without locator).
	 */
	public synchronized STDocument copyDeep() throws IOException,
			COSLoadException {
		// Writing fully and reading back gives a document sharing no objects with this one. It is
		// dirty because it was never saved.
		RandomAccessByteArray out = new RandomAccessByteArray(new byte[0]);
		COSWriter writer = new COSWriter(out, writeSecurityHandler);
		writeFull(writer);
		writer.ended();
		STDocument result = createFromBytes(out.toByteArray(), null);
		result.setDirty(true);
		return result;
	}

	@Override
	public <T extends Event> void removeNotificationListener(
			EventType<? extends T> type, INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * Save to target (the current locator when null).
	 */
	public synchronized void save(ILocator target, Map options)
			throws IOException {
		if (target == null) {
			target = locator;
		}
		if (target == null) {
			throw new IOException("no locator to save to"); //$NON-NLS-1$
		}
		EnumWriteMode mode = writeModeHint;
		if (options != null
				&& options.get(OPTION_WRITE_MODE_HINT) instanceof EnumWriteMode) {
			mode = (EnumWriteMode) options.get(OPTION_WRITE_MODE_HINT);
		}
		// The bytes are read afresh from the locator, because the file may have changed in place
		// since it was loaded.
		byte[] base = currentBytes();
		// Appending needs an existing file and section, no FULL mode, and the same handler for
		// reading and writing; otherwise the whole file is rewritten.
		boolean incremental = base != null && xrefSection != null
				&& !mode.isFull()
				&& readSecurityHandler == writeSecurityHandler;
		RandomAccessByteArray out;
		COSWriter writer;
		if (incremental && !hasChanges()) {
			// nothing to append: the file stays as it is
			out = new RandomAccessByteArray(base.clone());
			writer = new COSWriter(out, writeSecurityHandler);
		} else if (incremental) {
			out = new RandomAccessByteArray(base.clone());
			out.seek(base.length);
			writer = new COSWriter(out, writeSecurityHandler);
			// The appended part must start on a new line after the old %%EOF.
			if (base.length > 0 && base[base.length - 1] != '\n'
					&& base[base.length - 1] != '\r') {
				writer.write("\n"); //$NON-NLS-1$
			}
			writeIncremental(writer);
		} else {
			out = new RandomAccessByteArray(new byte[0]);
			writer = new COSWriter(out, writeSecurityHandler);
			writeFull(writer);
		}
		writer.ended();
		byte[] result = out.toByteArray();
		boolean sameTarget = target == locator;
		// For the same target only the bytes after base.length are written, through the open
		// random access.
		if (sameTarget && incremental) {
			IRandomAccess ra = getRandomAccess();
			ra.seek(base.length);
			ra.write(result, base.length, result.length - base.length);
			ra.flush();
		} else {
			// The open handle is closed before the whole file is rewritten through a new one.
			if (sameTarget && randomAccess != null) {
				randomAccess.close();
				randomAccess = null;
			}
			writeAll(target, result);
		}
		data = result;
		// Parsing the written bytes makes the next incremental save link /Prev to this section.
		xrefSection = new STXRefParser(result, result.length).parse();
		for (COSIndirectObject io : new ArrayList<COSIndirectObject>(
				objects.values())) {
			io.setDirty(false);
		}
		// After a full write the read handler becomes the write handler, so the next save may
		// append.
		if (!incremental) {
			// the trailer in memory follows the encryption just written
			trailer.basicRemoveSilent(COSTrailer.DK_Encrypt);
			if (writtenTrailer.containsKey(COSTrailer.DK_Encrypt)) {
				trailer.basicPutSilent(COSTrailer.DK_Encrypt,
						writtenTrailer.basicGet(COSTrailer.DK_Encrypt));
			}
			if (writtenTrailer.containsKey(COSTrailer.DK_ID)) {
				trailer.basicPutSilent(COSTrailer.DK_ID,
						writtenTrailer.basicGet(COSTrailer.DK_ID));
			}
			readSecurityHandler = writeSecurityHandler;
		}
		ILocator oldLocator = locator;
		// Moving to another target closes the old file's handle; getRandomAccess opens the new one
		// on demand.
		if (!sameTarget) {
			if (randomAccess != null) {
				randomAccess.close();
				randomAccess = null;
			}
			locator = target;
		}
		setDirty(false);
		// Listeners hear of the change only after locator and dirty state are updated.
		if (!sameTarget) {
			dispatcher.triggerChanged("locator", oldLocator, target); //$NON-NLS-1$
			doc.triggerChanged(COSDocument.SLOT_LOCATOR, oldLocator, target);
		}
	}

	/**
	 * Rewriting through random access truncates first, so a shorter file leaves no old tail. A
	 * read-only or failing random access falls back to the output stream.
	 */
	protected void writeAll(ILocator target, byte[] bytes) throws IOException {
		IRandomAccess ra = null;
		try {
			ra = target.getRandomAccess();
		} catch (IOException | RuntimeException e) {
			ra = null;
		}
		if (ra != null && !ra.isReadOnly()) {
			try {
				ra.seek(0);
				ra.setLength(0);
				ra.write(bytes);
				ra.flush();
			} finally {
				ra.close();
			}
			return;
		}
		if (ra != null) {
			ra.close();
		}
		try (OutputStream os = target.getOutputStream()) {
			os.write(bytes);
		}
	}

	/**
	 * Write changes made through {@link #getRandomAccess()} to the file.
	 */
	public synchronized void flush() throws IOException {
		if (randomAccess != null) {
			randomAccess.flush();
		}
	}

	/**
	 * The bytes of the file as it is now (it may have been changed in place,
	 * e.g. by filling in a signature).
	 */
	protected byte[] currentBytes() throws IOException {
		// Pending writes are flushed first so the bytes read include them. A missing file gives
		// the bytes from the last read or write.
		if (locator == null) {
			return data;
		}
		if (randomAccess != null) {
			randomAccess.flush();
		}
		if (!locator.exists()) {
			return data;
		}
		return LocatorTools.getBytes(locator);
	}

	/**
	 * True when objects or the trailer changed since the last save.
	 */
	protected boolean hasChanges() {
		if (dirty) {
			return true;
		}
		for (COSIndirectObject io : objects.values()) {
			if (io.isDirty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Give every indirect object reached from the dirty ones a number.
	 */
	protected void attachNewObjects() {
		// Dirty objects are collected first, because attaching adds to objects while it runs.
		List<COSIndirectObject> dirtyObjects = new ArrayList<COSIndirectObject>();
		for (COSIndirectObject io : objects.values()) {
			if (io.isDirty() && io.isLoaded()) {
				dirtyObjects.add(io);
			}
		}
		for (COSIndirectObject io : dirtyObjects) {
			COSIndirectObject.attachReachable(io.dereference(), doc);
		}
		// The trailer is walked as well, since new objects may hang only from it.
		COSIndirectObject.attachReachable(trailer, doc);
	}

	protected void writeIncremental(COSWriter writer) throws IOException {
		attachNewObjects();
		List<COSIndirectObject> toWrite = new ArrayList<COSIndirectObject>();
		for (COSIndirectObject io : new ArrayList<COSIndirectObject>(
				objects.values())) {
			// Unchanged objects stay valid in the old part of the file, so only changed, loaded
			// and existing ones are appended.
			if (io.isDirty() && io.isLoaded() && io.exists()) {
				toWrite.add(io);
			}
		}
		for (COSIndirectObject io : toWrite) {
			writer.writeIndirectObject(io);
		}
		COSDictionary newTrailer = createWriteTrailer(false);
		// /Prev chains the new section to the newest old one.
		newTrailer.put(COSTrailer.DK_Prev,
				COSInteger.create(xrefSection.getOffset()));
		writeXRefAndTrailer(writer, toWrite, newTrailer, false);
	}

	protected void writeFull(COSWriter writer) throws IOException {
		attachNewObjects();
		// The second line is a comment with four bytes above 127, marking the file as binary.
		writer.write("%PDF-" + version + "\n%\u00e2\u00e3\u00cf\u00d3\n"); //$NON-NLS-1$ //$NON-NLS-2$
		// Numbers from the engine's table and from objects are merged and sorted, so each is
		// written once in ascending order.
		Set<COSObjectKey> keys = new java.util.TreeSet<COSObjectKey>();
		if (engine != null) {
			for (org.apache.pdfbox.cos.COSObjectKey key : engine
					.getXrefTable().keySet()) {
				keys.add(new COSObjectKey((int) key.getNumber(), key
						.getGeneration()));
			}
		}
		keys.addAll(new ArrayList<COSObjectKey>(objects.keySet()));
		List<COSIndirectObject> written = new ArrayList<COSIndirectObject>();
		for (COSObjectKey key : keys) {
			COSIndirectObject io = getObjectReference(key.getObjectNumber(),
					key.getGenerationNumber());
			if (!io.exists()) {
				continue;
			}
			COSObject object = io.dereference();
			COSDictionary dict = object instanceof COSStream ? ((COSStream) object)
					.getDict() : object.asDictionary();
			if (dict != null) {
				COSObject type = dict.get(CN_Type);
				// Cross reference streams, object streams and the linearization dictionary
				// describe the old layout, so they are left out.
				if (CN_XRef.equals(type) || CN_ObjStm.equals(type)
						|| dict.containsKey(CN_Linearized)) {
					continue;
				}
			}
			if (object == trailer.get(COSTrailer.DK_Encrypt)) {
				// the encryption dictionary is written into the trailer
				continue;
			}
			writer.writeIndirectObject(io);
			written.add(io);
		}
		COSDictionary newTrailer = createWriteTrailer(true);
		// Kept so that save can take /Encrypt and /ID into the trailer in memory.
		writtenTrailer = newTrailer;
		COSObject encrypt = trailer.get(COSTrailer.DK_Encrypt);
		// When the encryption is kept, the trailer gets a direct copy, because the indirect
		// /Encrypt object was skipped above.
		if (encrypt.isIndirect() && newTrailer.containsKey(COSTrailer.DK_Encrypt)
				&& writeSecurityHandler == readSecurityHandler) {
			newTrailer.basicPutSilent(COSTrailer.DK_Encrypt, encrypt.copyShallow());
		}
		writeXRefAndTrailer(writer, written, newTrailer, true);
	}

	protected COSDictionary createWriteTrailer(boolean full) {
		COSDictionary result = COSDictionary.create();
		for (COSName key : trailer.keySet()) {
			if (XREF_KEYS.contains(key)) {
				continue;
			}
			// Without a write handler, a full write drops /Encrypt and the file is written
			// unencrypted.
			if (full && key.equals(COSTrailer.DK_Encrypt)
					&& writeSecurityHandler == null) {
				continue;
			}
			result.basicPutSilent(key, trailer.basicGet(key));
		}
		// A new handler brings its own /Encrypt and writes its file id twice as /ID.
		if (full && writeSecurityHandler != null
				&& writeSecurityHandler != readSecurityHandler) {
			result.basicPutSilent(COSTrailer.DK_Encrypt,
					writeSecurityHandler.getEncryption().cosGetDict());
			if (writeSecurityHandler instanceof SystemSecurityHandler) {
				byte[] fileId = ((SystemSecurityHandler) writeSecurityHandler)
						.getFileId();
				result.basicPutSilent(COSTrailer.DK_ID, COSArray.createWith(
						de.obvara.pdf.cos.COSString.createHex(fileId),
						de.obvara.pdf.cos.COSString.createHex(fileId)));
			}
		}
		return result;
	}

	protected void writeXRefAndTrailer(COSWriter writer,
			List<COSIndirectObject> written, COSDictionary newTrailer,
			boolean full) throws IOException {
		Map<COSIndirectObject, Long> offsets = writer.getOffsets();
		TreeMap<Integer, long[]> entries = new TreeMap<Integer, long[]>();
		for (COSIndirectObject io : written) {
			entries.put(io.getObjectNumber(), new long[] { offsets.get(io),
					io.getGenerationNumber() });
		}
		if (full) {
			// Object 0 heads the free list with offset 0 and generation 65535; the third element
			// only marks the entry free.
			entries.put(0, new long[] { 0, 65535, 1 });
		}
		// The offset is taken before "xref" is written, so startxref points at that keyword.
		long xrefOffset = writer.getRandomAccess().getOffset();
		StringBuilder sb = new StringBuilder("xref\n"); //$NON-NLS-1$
		List<Integer> numbers = new ArrayList<Integer>(entries.keySet());
		int i = 0;
		// Consecutive numbers form one subsection. Example: 0,1,2,5,6 give "0 3" and "5 2".
		while (i < numbers.size()) {
			int j = i;
			while (j + 1 < numbers.size()
					&& numbers.get(j + 1) == numbers.get(j) + 1) {
				j++;
			}
			sb.append(numbers.get(i)).append(' ').append(j - i + 1)
					.append('\n');
			for (int k = i; k <= j; k++) {
				long[] e = entries.get(numbers.get(k));
				boolean free = e.length > 2;
				// Each entry is exactly 20 bytes: a 10-digit offset, a 5-digit generation, the
				// type and CR LF.
				sb.append(String.format("%010d %05d %s\r\n", e[0], e[1], //$NON-NLS-1$
						free ? "f" : "n")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			i = j + 1;
		}
		writer.write(sb.toString());
		// Size is one past the highest number known or written.
		int size = nextNumber;
		if (!entries.isEmpty() && entries.lastKey() + 1 > size) {
			size = entries.lastKey() + 1;
		}
		newTrailer.basicPutSilent(COSTrailer.DK_Size, COSInteger.create(size));
		writer.write("trailer\n"); //$NON-NLS-1$
		writer.writeObject(newTrailer);
		writer.write("\nstartxref\n" + xrefOffset + "\n%%EOF\n"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void setDirty(boolean newDirty) {
		// Events fire only on a real change.
		if (dirty == newDirty) {
			return;
		}
		boolean old = dirty;
		dirty = newDirty;
		doc.triggerChanged(COSDocument.SLOT_DIRTY, old, newDirty);
	}

	/**
	 * Set the security handler to write with (null writes unencrypted; a full
	 * save follows).
	 */
	public void setSystemSecurityHandler(ISystemSecurityHandler handler) {
		// A handler that differs from the read one rules out appending, so the next save is full.
		writeSecurityHandler = handler;
		setDirty(true);
	}

	/**
	 * Set the PDF version. A file written incrementally keeps its header, so
	 * the version goes into the catalog (/Version) as well.
	 */
	public void setVersion(String newVersion) {
		version = newVersion;
		COSCatalog catalog = doc.getCatalog();
		// Only a file that was read or written gets /Version; a new document has the version in
		// its header.
		if (catalog != null && data != null) {
			catalog.setVersion(newVersion);
		}
		setDirty(true);
	}

	public void setWriteModeHint(EnumWriteMode mode) {
		writeModeHint = mode == null ? EnumWriteMode.UNDEFINED : mode;
	}

	/**
	 * All known indirect objects.
	 */
	public Map<COSObjectKey, COSIndirectObject> getObjects() {
		// A read-only view that changes as objects are found or added.
		return Collections.unmodifiableMap(objects);
	}

	@Override
	public String toString() {
		return "STDocument " + (locator == null ? "new" : locator.getFullName()); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
