/*
 * Stores a repository tree on the local file system, with each item kept as a directory under
 * baseDir/repository and named by its id. Each directory holds JSON metadata in .meta, optional
 * JSON properties in .props and document content in .stream. The Jackson mapper created in init()
 * reads and writes both JSON files, so init must run before any metadata or properties call. The
 * encrypt method records a content encryption key (CEK) in the item metadata, either stored as-is
 * or wrapped with a key-encryption key (KEK) taken from the restricted identification provider.
 * The content stream and random-access methods read that key back through createCekParameter and
 * wrap the file in a cipher when the key is present.
 */
package de.obvara.cloudsuite.gears.repository.fs;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.cloudsuite.gears.repository.api.IRepository;
import de.obvara.cloudsuite.gears.repository.api.IRepositorySession;
import de.obvara.cloudsuite.gears.repository.encryption.EncryptionAlgorithm;
import de.obvara.cloudsuite.gears.repository.encryption.EncryptionInfo;
import de.obvara.cloudsuite.gears.repository.encryption.PlainKeyRecipientInfo;
import de.obvara.cloudsuite.gears.repository.encryption.RecipientInfo;
import de.obvara.cloudsuite.gears.repository.encryption.SharedKeyRecipientInfo;
import de.obvara.cloudsuite.gears.repository.encryption.SymmetricEncryptionAlgorithm;
import de.obvara.cloudsuite.gears.repository.encryption.SymmetricRecipientInfo;
import de.obvara.cloudsuite.gears.repository.impl.CommonRepositoryDao;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryDocument;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryFolder;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryItem;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryItemMetadata;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryItemProperties;
import de.obvara.cloudsuite.gears.repository.impl.RestrictedIdentificationProvider;
import de.obvara.cloudsuite.gears.repository.standard.StandardRepository;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.crypto.api.IByteProvider;
import de.obvara.tools.crypto.api.ICipherFactory;
import de.obvara.tools.crypto.api.ICipherParameter;
import de.obvara.tools.crypto.bytes.StaticByteProvider;
import de.obvara.tools.crypto.standard.CTREncryptedRandomAccess;
import de.obvara.tools.crypto.standard.NullCipherFactory;
import de.obvara.tools.crypto.standard.SecretKeyParameter;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.randomaccess.RandomAccessFile;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;

import jakarta.annotation.PostConstruct;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FSRepositoryDao extends CommonRepositoryDao {

	/**
	 * Algorithm name handed to Cipher.unwrap so the unwrapped CEK comes back as an AES secret key;
	 * createRecipientInfo wraps using the same "AES" literal.
	 */
	private static final String ENCRYPTION_ALGO = "AES";

	/**
	 * Indexes of the four IV bytes that clearIvCounter zeroes; the IV must therefore be at least
	 * 16 bytes long, or clearIvCounter throws ArrayIndexOutOfBoundsException.
	 */
	private static final int IV_15 = 15;
	private static final int IV_14 = 14;
	private static final int IV_13 = 13;
	private static final int IV_12 = 12;

	/**
	 * Subdirectory of baseDir that serves as the root folder's directory.
	 */
	private static final String PATH_REPO = "repository";

	/**
	 * Fixed file names inside every item directory; getItems lists only directories, so these
	 * files are never mistaken for child items.
	 */
	public final static String NAME_META = ".meta";
	public final static String NAME_PROPS = ".props";
	public final static String NAME_STREAM = ".stream";
	public final static String NAME_TEMP = ".temp";

	/**
	 * Key identifier under which the CEK's recipient info is stored and looked up; if it changes,
	 * createCekParameter finds no recipient for existing items and treats them as unencrypted.
	 */
	public final static String KEY_ID_REPOSITORY = "urn:obvara:repository:1.0:keyid:Standard";

	private static final Logger Log = LoggerFactory.getLogger(FSRepositoryDao.class);

	/**
	 * Session attribute name that getKekParam reads.
	 */
	private final static Attribute ATTR_KEK_PARAM = new Attribute("kekParam"); //$NON-NLS-1$

	/**
	 * Root of all storage; init sets it to user.home + "/cloudsuite" when it is empty.
	 */
	private String baseDir;

	/**
	 * Stays null until init runs, so reading or writing metadata before init throws
	 * NullPointerException.
	 */
	private ObjectMapper mapper;

	/** factory for content encryption */
	private ICipherFactory contentCipherFactory = new NullCipherFactory();

	/** factory for key encryption */
	private ICipherFactory keyWrapperFactory = new NullCipherFactory();

	/**
	 * Supplies the KEK bytes; createKekParameter asks it for fresh bytes on every call.
	 */
	private final IByteProvider restrictedIdentificationProvider = new RestrictedIdentificationProvider();

	@Override
	public void clear(StandardRepository repo) throws IOException {
		try {
			// getRepoDir recreates the directory if it is missing, so clearing an absent
			// repository still works; deletion errors are only logged and never passed to the
			// caller.
			FileTools.deleteRecursivly(getRepoDir(), false);
		} catch (IOException e) {
			Log.warn("cannot clear repository at {}", getRepoDir(), e);
		}
	}

	/**
	 * Zeroes the last four IV bytes in the array returned by getIv. Every content open therefore
	 * starts its counter from the same value: an IV ending in 0A 0B 0C 0D ends in 00 00 00 00
	 * afterwards. All three content paths call this before building their cipher, so reads and
	 * writes line up.
	 */
	protected void clearIvCounter(SecretKeyParameter cek) {
		cek.getIv()[IV_12] = 0;
		cek.getIv()[IV_13] = 0;
		cek.getIv()[IV_14] = 0;
		cek.getIv()[IV_15] = 0;
	}

	/**
	 * Uses the metadata of the locator's item and the KEK the locator was built with; getLocator
	 * supplies that KEK from createKekParameter.
	 */
	protected SecretKeyParameter createCekParameter(FSRepositoryLocator loc) throws IOException, GeneralSecurityException {
		RepositoryItemMetadata metadata = loc.getItem().getMetadata();
		SecretKeyParameter kekParam = (SecretKeyParameter) loc.getKekParameter();

		return createCekParameter(metadata, kekParam);
	}

	/**
	 * Returns null when there is no encryption info, no content algorithm or no recipient under
	 * KEY_ID_REPOSITORY. Content callers read null as unencrypted, and encrypt reads it as needing
	 * a new CEK. A plain recipient gives its stored key directly, a shared-key recipient is
	 * unwrapped with the KEK, and any other recipient or algorithm type throws.
	 */
	protected SecretKeyParameter createCekParameter(RepositoryItemMetadata metadata, ICipherParameter kekParam) throws GeneralSecurityException {
		// decrypt content encryption key from metadata
		EncryptionInfo encryptionInfos = metadata.getEncryptionInfo();
		if (encryptionInfos == null) {
			return null;
		}
		// what is the content encryption algo
		EncryptionAlgorithm contentEncAlgo = encryptionInfos.getEncryptionAlgorithm();
		if (contentEncAlgo == null) {
			return null;
		}
		if (contentEncAlgo instanceof SymmetricEncryptionAlgorithm) {
			// The IV saved with the content algorithm becomes the IV of the returned CEK
			// parameter.
			byte[] contentEncryptionIv = ((SymmetricEncryptionAlgorithm) contentEncAlgo).getIv();
			// get the recipient info for the repository key
			RecipientInfo recipientInfo = encryptionInfos
					.getRecipientInfo(FSRepositoryDao.KEY_ID_REPOSITORY);
			if (recipientInfo == null) {
				return null;
			}
			byte[] key;
			if (recipientInfo instanceof PlainKeyRecipientInfo) {
				// For a plain recipient the stored bytes are the raw CEK, so they are used without
				// unwrapping.
				key = ((SymmetricRecipientInfo) recipientInfo).getEncryptedKey();
				return new SecretKeyParameter(contentEncryptionIv, key);
			} else if (recipientInfo instanceof SharedKeyRecipientInfo) {
				// decode content encryption key
				try {
					// get the kek that is used to encode the cek
					ICipherParameter tmpKekParam = kekParam == null ? createKekParameter()
							: kekParam;
					// A null kekParam is replaced by fresh KEK bytes from the provider, the same
					// source createRecipientInfo falls back on, so the KEK used to wrap and to
					// unwrap comes from one place.
					byte[] keyEncKey = ((SecretKeyParameter) tmpKekParam).getKey();
					EncryptionAlgorithm keyEncAlgo = ((SymmetricRecipientInfo) recipientInfo).getEncryptionAlgorithm();
					byte[] keyEncIv = ((SymmetricEncryptionAlgorithm) keyEncAlgo).getIv();

					// the encoded cek
					byte[] encryptedKey = ((SymmetricRecipientInfo) recipientInfo).getEncryptedKey();

					// Combines the IV recorded at wrap time with the KEK bytes, so the unwrap
					// cipher starts in the same state the wrap cipher had in createRecipientInfo.
					SecretKeyParameter keyEncParam = new SecretKeyParameter(keyEncIv, keyEncKey);
					Cipher keyWrapper = getKeyWrapperFactory().createUnwrap(keyEncParam);
					Key jcaKey = keyWrapper.unwrap(encryptedKey, FSRepositoryDao.ENCRYPTION_ALGO, Cipher.SECRET_KEY);
					return new SecretKeyParameter(contentEncryptionIv, jcaKey.getEncoded());
				} catch (IOException e) {
					// An IOException from the KEK provider is rethrown as InvalidKeyException to
					// fit the GeneralSecurityException signature.
					throw new InvalidKeyException(e);
				}
			} else {
				throw new GeneralSecurityException("recipient " + recipientInfo.getType() + " not supported");
			}
		} else {
			throw new GeneralSecurityException("encryption " + contentEncAlgo.getType() + " not supported");
		}
	}

	/**
	 * Builds a random CEK with an IV as long as the cipher block and a key as long as the
	 * factory's key size; for example, 16 and 32 give 16 random IV bytes and 32 random key bytes.
	 */
	protected SecretKeyParameter createCekParameterInitial() {
		return new SecretKeyParameter(ByteArrayTools.createRandomBytes(getContentCipherFactory()
				.getBlockSize()), ByteArrayTools.createRandomBytes(getContentCipherFactory().getKeySize()));
	}

	protected InputStream createContentInputStream(FSRepositoryLocator loc) throws IOException {
		InputStream is = null;
		try {
			is = new FileInputStream(loc.getStreamFile());

			// The file is opened before key lookup, so a missing .stream ends up in the
			// FileNotFoundException branch whether or not the item is encrypted.
			SecretKeyParameter cekParam = createCekParameter(loc);
			if (cekParam == null) {
				// Refuses to hand out raw bytes when content encryption is configured but the item
				// carries no usable key.
				if (isEncrypted()) {
					throw new GeneralSecurityException("encryption required");
				}
				return is;
			}
			// content is encrypted if we reach this line
			clearIvCounter(cekParam);
			Cipher cipher = getContentCipherFactory().createDecipher(cekParam);
			// Decrypts while reading; closing the returned stream also closes the file.
			return new CipherInputStream(is, cipher);
		} catch (FileNotFoundException e) { // NOPMD
			// just return empty document, thus it will "exist"
			StreamTools.close(is);
		} catch (GeneralSecurityException e) {
			StreamTools.close(is);
			throw new IOException("decryption initialization failed", e);
		}
		// Reached only after FileNotFoundException, so a document whose .stream was never written
		// reads as empty instead of failing.
		return new ByteArrayInputStream(new byte[0]);
	}

	protected OutputStream createContentOutputStream(FSRepositoryLocator loc) throws IOException {
		OutputStream os = null;
		try {
			// FileOutputStream truncates any existing .stream before the key is looked up.
			os = new FileOutputStream(loc.getStreamFile());
			SecretKeyParameter cekParam = createCekParameter(loc);
			if (cekParam == null) {
				// No CEK in the metadata means the content is written unencrypted.
				return os;
			}
			// content is encrypted if we reach this line
			clearIvCounter(cekParam);
			Cipher cipher = getContentCipherFactory().createEncipher(cekParam);
			return new CipherOutputStream(os, cipher);
		} catch (IOException e) {
			StreamTools.close(os);
			throw e;
		} catch (Exception e) {
			StreamTools.close(os);
			// a general exception from the encryption side...
			throw new IOException("encryption initialization failed", e);
		}
	}

	/**
	 * The random-access view clears the IV counter like the stream paths, then passes the IV to
	 * CTREncryptedRandomAccess, which takes the full IV and key.
	 */
	protected IRandomAccess createContentRandomAccess(FSRepositoryLocator loc) throws IOException {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(loc.getStreamFile());
			SecretKeyParameter cekParam = createCekParameter(loc);
			// An item without a CEK gets the bare file with direct positional access.
			if (cekParam == null) {
				return raf;
			}
			// content is encrypted if we reach this line
			clearIvCounter(cekParam);
			IByteProvider ivProvider = new StaticByteProvider(
					cekParam.getIv());
			IByteProvider keyProvider = new StaticByteProvider(
					cekParam.getKey());
			return new CTREncryptedRandomAccess(raf, getContentCipherFactory(), ivProvider,
					keyProvider);
		} catch (GeneralSecurityException e) {
			StreamTools.close(raf);
			throw new IOException(e);
		}
	}

	/**
	 * Each new document gets a random UUID as its id and directory name.
	 */
	@Override
	public RepositoryDocument createDocument(RepositoryFolder parent, String name) throws IOException {
		String id = createItemId();
		return createDocument(parent, id, name);
	}

	protected RepositoryDocument createDocument(RepositoryFolder parent, String id, String name) throws IOException {
		// An empty or null name falls back to the id, so every item has a display name.
		String tempName = StringTools.isEmpty(name) ? id : name;
		File docFile = createFileDocument(parent, id);
		RepositoryItemMetadata metadata = RepositoryItemMetadata.createDocument();
		RepositoryDocument repoDoc = createDocument(parent, id, metadata, docFile);
		metadata.setName(tempName);
		try {
			// With no old KEK and fresh metadata that has no encryption info, encrypt generates a
			// random CEK; when content encryption is off, the encryption info stays null.
			encrypt(repoDoc, null, createKekParameter());
			return repoDoc;
		} catch (GeneralSecurityException e) {
			throw new IOException("document encryption failed", e);
		}
	}

	/**
	 * Records only the content transformation and the CEK IV; the key itself is stored in the
	 * recipient info added by encrypt.
	 */
	protected EncryptionInfo createEncryptionInfo(SecretKeyParameter cekParam) {
		EncryptionInfo result = new EncryptionInfo();
		SymmetricEncryptionAlgorithm encryptionAlgorithm = new SymmetricEncryptionAlgorithm();
		encryptionAlgorithm.setAlgorithmName(getContentCipherFactory().getEncryptionAlgorithmTransformation());
		encryptionAlgorithm.setIv(cekParam.getIv());
		result.setEncryptionAlgorithm(encryptionAlgorithm);
		return result;
	}

	protected File createFileDocument(RepositoryFolder repoParent, String id) throws IOException {
		// Documents and folders both live in a directory named by the id under the parent's
		// directory, created at once.
		File result = createFileRaw(repoParent, id);
		FileTools.mkdirs(result);
		return result;
	}

	protected File createFileFolder(RepositoryFolder repoParent, String id) throws IOException {
		File result = createFileRaw(repoParent, id);
		FileTools.mkdirs(result);
		return result;
	}

	protected File createFileMeta(RepositoryFolder repoParent, String id) {
		// Builds the path from the parent directory plus the id, so metadata can be read before an
		// item object exists, as readItemMetadata does.
		return createFileRaw(repoParent, id + "/" + FSRepositoryDao.NAME_META);
	}

	protected File createFileMeta(RepositoryItem repoItem) {
		return createFileRaw(repoItem, FSRepositoryDao.NAME_META);
	}

	protected File createFileproperties(RepositoryItem repoItem) {
		return createFileRaw(repoItem, FSRepositoryDao.NAME_PROPS);
	}

	protected File createFileRaw(RepositoryItem repoItem, String name) {
		// Every item file is resolved against the directory that getImpl holds for the item.
		File fileParent = getImpl(repoItem);
		return new File(fileParent, name);
	}

	protected File createFileStream(RepositoryFolder repoParent, String id) {
		return createFileRaw(repoParent, id + "/" + FSRepositoryDao.NAME_STREAM);
	}

	protected File createFileStream(RepositoryItem item) {
		return createFileRaw(item, FSRepositoryDao.NAME_STREAM);
	}

	@Override
	public RepositoryFolder createFolder(RepositoryFolder parent, String name)
			throws IOException {
		String id = createItemId();
		return createFolder(parent, id, name);
	}

	protected RepositoryFolder createFolder(RepositoryFolder parent, String id, String name)
			throws IOException {
		String tempName = StringTools.isEmpty(name) ? id : name;
		File folderDir = createFileFolder(parent, id);
		RepositoryItemMetadata metadata = RepositoryItemMetadata.createFolder();
		RepositoryFolder repoFolder = createFolder(parent, id, metadata, folderDir);
		metadata.setName(tempName);
		return repoFolder;
	}

	protected String createItemId() {
		// Random UUID ids make each directory name unique; getItems takes the id back from the
		// directory's base name.
		return UUID.randomUUID().toString();
	}

	protected SecretKeyParameter createKekParameter() throws IOException {
		// The KEK carries no IV; only its key bytes are used, either by the wrap factory or to
		// build the unwrap parameter.
		return new SecretKeyParameter(null, restrictedIdentificationProvider
				.getBytes());
	}

	protected RecipientInfo createRecipientInfo(ICipherParameter cekParam, ICipherParameter kekParam) throws GeneralSecurityException {
		// Without content encryption there is no recipient, and encrypt then clears the item's
		// encryption info.
		if (!isEncrypted()) {
			return null;
		}
		// With no key wrapper configured, the CEK is stored unwrapped under KEY_ID_REPOSITORY, and
		// createCekParameter reads it back directly.
		if (getKeyWrapperFactory() == null || getKeyWrapperFactory() instanceof NullCipherFactory) {
			PlainKeyRecipientInfo recipientInfo = new PlainKeyRecipientInfo();
			recipientInfo.setEncryptedKey(((SecretKeyParameter) cekParam).getKey());
			recipientInfo.setKeyIdentifier(FSRepositoryDao.KEY_ID_REPOSITORY);
			return recipientInfo;
		}
		try {
			// get the kek parameters
			ICipherParameter tmpKekParam = kekParam == null ? createKekParameter() : kekParam;
			// prepare encryption of the cek using the kek
			Cipher keyWrapper = getKeyWrapperFactory().createWrap(tmpKekParam);
			SecretKey jcaKey = new SecretKeySpec(((SecretKeyParameter) cekParam).getKey(), "AES");
			// Wraps the CEK bytes as an AES key with the KEK-based cipher.
			byte[] encryptedCek = keyWrapper.wrap(jcaKey);

			SharedKeyRecipientInfo recipientInfo = new SharedKeyRecipientInfo();
			SymmetricEncryptionAlgorithm encAlg = new SymmetricEncryptionAlgorithm();
			// Saves the IV chosen by the wrap cipher so createCekParameter can rebuild the
			// matching unwrap parameter; Cipher.getIV returns null for transformations that use no
			// IV.
			encAlg.setIv(keyWrapper.getIV());
			encAlg.setAlgorithmName(getKeyWrapperFactory().getEncryptionAlgorithmTransformation());
			recipientInfo.setEncryptionAlgorithm(encAlg);
			recipientInfo.setEncryptedKey(encryptedCek);
			recipientInfo.setKeyIdentifier(FSRepositoryDao.KEY_ID_REPOSITORY);
			return recipientInfo;
		} catch (IOException e) {
			throw new InvalidKeyException(e);
		}
	}

	@Override
	public void delete(RepositoryItem repoItem) throws IOException {
		File file = getImpl(repoItem);
		// Removes the item's directory with its .meta, .props and .stream files and all child
		// items.
		FileTools.deleteRecursivly(file);
	}

	@Override
	public void encrypt(RepositoryItem item, ICipherParameter oldKekParam, ICipherParameter kekParam) throws GeneralSecurityException, IOException {
		// decrypt content encryption key from metadata

		RepositoryItemMetadata metadata = item.getMetadata();
		// Recovers the existing CEK with the old KEK, so re-keying only rewraps the key and leaves
		// the encrypted .stream valid.
		SecretKeyParameter cekParam = createCekParameter(metadata, oldKekParam);
		if (cekParam == null) {
			cekParam = createCekParameterInitial();
		}
		EncryptionInfo encryptionInfo = null;
		RecipientInfo newRecipientInfo = createRecipientInfo(cekParam, kekParam);
		if (newRecipientInfo != null) {
			// if we lack encrypt support, there will be no recipient info
			encryptionInfo = metadata.getEncryptionInfo();
			if (encryptionInfo == null) {
				encryptionInfo = createEncryptionInfo(cekParam);
			}
			encryptionInfo.setRecipientInfo(FSRepositoryDao.KEY_ID_REPOSITORY, newRecipientInfo);
		}
		// Only changes the metadata in memory; writeItemMetadata has to be called to persist it.
		metadata.setEncryptionInfo(encryptionInfo);
	}

	public String getBaseDir() {
		return baseDir;
	}

	public ICipherFactory getContentCipherFactory() {
		return contentCipherFactory;
	}

	@Override
	public File getImpl(RepositoryItem repoItem) {
		// The impl object for items of this DAO is the File given when the item was created, so
		// the cast relies on that.
		return (File) super.getImpl(repoItem);
	}

	@Override
	public List<RepositoryItem> getItems(RepositoryFolder repoItem) throws IOException {
		File repoFile = getImpl(repoItem);
		// Lists only subdirectories, so an item's own .meta, .props and .stream files are never
		// returned as children.
		File[] children = repoFile.listFiles(file -> file.isDirectory());
		List<RepositoryItem> result = new ArrayList<>();
		// listFiles returns null when the path is not a directory or cannot be read, which gives
		// an empty list.
		if (children != null) {
			for (File childRepoFile : children) {
				String id = FileTools.getBaseName(childRepoFile);
				try {
					// An entry with a missing .meta, bad JSON or unsupported type is left out and
					// logged at debug level, so one broken item does not break the listing.
					result.add(readItem(repoItem, id, childRepoFile));
				} catch (Exception e) {
					// items that cannot be read are skipped
					Log.debug("{} folder '{}' item '{}' failed ({})", this, repoItem
									.getId(), id,
							ExceptionTools.getMessage(e));
				}
			}
		}
		return result;
	}

	protected SecretKeyParameter getKekParam(IRepositorySession session) {
		// The cast throws ClassCastException if the session stores some other type under kekParam.
		return (SecretKeyParameter) session
				.getAttribute(FSRepositoryDao.ATTR_KEK_PARAM);
	}

	public ICipherFactory getKeyWrapperFactory() {
		return keyWrapperFactory;
	}

	@Override
	public ILocator getLocator(RepositoryItem repoItem) throws IOException {
		// Each locator gets a fresh KEK from the provider, which createContentInputStream and the
		// other content methods later use through createCekParameter.
		return new FSRepositoryLocator(this, repoItem.getRepository(), repoItem
				.getPath(), repoItem.getMetadata().getName(), createKekParameter(), repoItem);
	}

	protected File getRepoDir() throws IOException {
		File repoDir = new File(getBaseDir(), FSRepositoryDao.PATH_REPO);
		// Creates the repository directory on every call, so the callers of this method never see
		// it missing.
		FileTools.mkdirs(repoDir);
		return repoDir;
	}

	@Override
	public RepositoryFolder getRootFolder(IRepository repository)
			throws IOException {
		// The root folder's metadata is built in memory with an empty id and the name "root" and
		// is never read from disk; each call returns a new object.
		RepositoryItemMetadata metadata = RepositoryItemMetadata.createFolder();
		RepositoryFolder result = RepositoryFolder.createNew(repository, null, "", metadata, this, getRepoDir());
		metadata.setName("root");
		return result;
	}

	@PostConstruct
	public void init() {
		if (StringTools.isEmpty(baseDir)) {
			// The default path is built from the user.home system property.
			baseDir = System.getProperty("user.home") + "/cloudsuite";
		}
		mapper = new ObjectMapper();
	}

	protected boolean isEncrypted() {
		// Encryption counts as enabled only when a real content factory is set; the
		// NullCipherFactory default leaves it off until setContentCipherFactory is called.
		return getContentCipherFactory() != null
				&& !(getContentCipherFactory() instanceof NullCipherFactory);
	}

	protected RepositoryItem readItem(RepositoryFolder parent, String id, File repoFile) throws IOException {
		RepositoryItemMetadata metadata = readItemMetadata(parent, id);
		// The item type comes from the stored metadata, not from the directory contents; an item
		// that is neither folder nor document throws IOException.
		if (metadata.isFolder()) {
			return RepositoryFolder.createFromDao(parent.getRepository(), parent, id, metadata, this, repoFile);
		} else if (metadata.isDocument()) {
			return RepositoryDocument.createFromDao(parent.getRepository(), parent, id, metadata, this, repoFile);
		}
		throw new IOException("unsupported item type");
	}

	protected RepositoryItemMetadata readItemMetadata(RepositoryFolder repoFolder, String id) throws JsonParseException,
			JsonMappingException, IOException {
		// A missing .meta raises FileNotFoundException here, which getItems catches and skips.
		File metaFile = createFileMeta(repoFolder, id);
		InputStream is = new BufferedInputStream(new FileInputStream(metaFile));
		try {
			return mapper.readValue(is, RepositoryItemMetadata.class);
		} finally {
			// The stream is closed in finally, so a JSON parse error does not leak the file
			// handle.
			StreamTools.close(is);
		}
	}

	public void setBaseDir(String baseDir) {
		this.baseDir = baseDir;
	}

	public void setContentCipherFactory(ICipherFactory cipherFactory) {
		this.contentCipherFactory = cipherFactory;
	}

	public void setKeyWrapperFactory(ICipherFactory keyWrapper) {
		this.keyWrapperFactory = keyWrapper;
	}

	@Override
	public void writeItemMetadata(RepositoryItemMetadata metadata) throws IOException {
		// Overwrites the .meta file of the item that the metadata belongs to.
		File metaFile = createFileMeta(metadata.getItem());
		OutputStream os = new BufferedOutputStream(new FileOutputStream(metaFile));
		try {
			mapper.writeValue(os, metadata);
		} finally {
			StreamTools.close(os);
		}
	}

	@Override
	public void writeItemProperties(RepositoryItemProperties properties)
			throws IOException {
		File file = createFileproperties(properties.getItem());
		// A null or empty property map deletes .props instead of writing an empty JSON document.
		if (properties.getProperties() == null
				|| properties.getProperties().size() == 0) {
			FileTools.delete(file);
		} else {
			OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
			try {
				mapper.writeValue(os, properties);
			} finally {
				StreamTools.close(os);
			}
		}
	}

}
