package com.rentatix.security.certstore.storage;

import com.rentatix.security.certstore.CertificateNode;
import com.rentatix.security.certstore.ICertificateNode;
import com.rentatix.security.certstore.IMutableCertificateContainerNode;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStore;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;
import de.obvara.security.virtualkeystore.core.VirtualKeyStorePlainCertificateProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.factory.CommonFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.tag.TagTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;
import de.obvara.tools.yalf.api.Level;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The virtual key store of the desktop program: a {@link FileVirtualKeyStore} in the folder
 * "CertificateStore" of the profile, and the user's certificate library (its folders and entry
 * nodes), both kept in the file "certstore.xml" there. {@link #install()} makes it the active
 * environment and offers the library as the custom root ("customroot") of the certificate store.
 */
public class FileVirtualKeyStoreEnvironment implements IVirtualKeyStoreEnvironment {

	/**
	 * Creates the root of the user's certificate library.
	 */
	public class CustomRootFactory extends CommonFactory<IMutableCertificateContainerNode> {

		public CustomRootFactory() {
			super();
			// The "customroot" tag marks this factory as the provider of the certificate store's
			// custom root.
			TagTools.addTag(this, "customroot", "true");
		}

		@Override
		public IMutableCertificateContainerNode createInstance(IArgs args) {
			// This is always the one library instance of the environment, not a new node per call.
			return getLibrary();
		}

		@Override
		public Class<? extends IMutableCertificateContainerNode> getResultType() {
			return CertificateFolderNode.class;
		}
	}

	public static final String FILE_NAME = "certstore.xml";

	public static final String FOLDER_NAME = "CertificateStore";

	private static final ILogger Log = LogTools.getLogger(FileVirtualKeyStoreEnvironment.class);

	static final String XA_NAME = "name";

	static final String XE_CERTIFICATE = "certificate";

	static final String XE_ENTRIES = "entries";

	static final String XE_FOLDER = "folder";

	static final String XE_LIBRARY = "library";

	private final File file;

	private CertificateFolderNode library;

	/**
	 * Set when the file exists but cannot be read. From then on save() writes nothing, so the
	 * unreadable file is kept.
	 */
	private boolean loadFailed;

	private final FileVirtualKeyStore store;

	public FileVirtualKeyStoreEnvironment() {
		// The default location is <profile>/CertificateStore, with certstore.xml inside.
		this(new File(FileEnvironment.get().getProfileDir(), FOLDER_NAME));
	}

	public FileVirtualKeyStoreEnvironment(File folder) {
		super();
		this.store = new FileVirtualKeyStore(folder);
		// The XML file lies in the same folder as the certificate and key files.
		this.file = new File(folder, FILE_NAME);
	}

	@Override
	public IVirtualKeyStoreEntry createCertificateEntry(IX509Certificate cert)
			throws GeneralSecurityException, IOException {
		return store.createCertificateEntry(cert);
	}

	@Override
	public ICertificateProvider createCertificateProvider() {
		return new VirtualKeyStorePlainCertificateProvider(getVirtualKeyStore());
	}

	@Override
	public IVirtualKeyStoreEntry createIDEntry(PrivateKey privateKey, Secret privateKeyPassword,
			IX509PublicKeyCertificate[] chain) throws GeneralSecurityException, IOException {
		return store.createIDEntry(privateKey, privateKeyPassword, chain);
	}

	@Override
	public IVirtualKeyStoreEntry createIDEntry(String alias, IX509PublicKeyCertificate[] chain)
			throws GeneralSecurityException, IOException {
		return store.createIDEntry(alias, chain);
	}

	/**
	 * The root of the user's certificate library, read from the file on first use.
	 */
	public synchronized CertificateFolderNode getLibrary() {
		if (library == null) {
			// The field is set before load() runs, because load() fills this node.
			library = new CertificateFolderNode();
			load();
		}
		return library;
	}

	@Override
	public IVirtualKeyStore getVirtualKeyStore() {
		// This forces the file to be read, so the store holds its entries before it is handed out.
		getLibrary();
		return store;
	}

	/**
	 * Make this the active environment and offer its library as the custom root of the
	 * certificate store.
	 */
	public void install() {
		VirtualKeyStoreEnvironment.set(this);
		Outlet.get().registerFactory(new CustomRootFactory());
	}

	protected void load() {
		// With no file yet, the store and library stay empty and loadFailed stays false, so save()
		// can create the file.
		if (!file.exists()) {
			return;
		}
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			Element root = document.getDocumentElement();
			// The first "entries" and "library" elements are used. If one is missing, the null
			// element fails and counts as a failed load, and entries read before that stay in
			// memory.
			store.load((Element) root.getElementsByTagName(XE_ENTRIES).item(0));
			loadFolder((Element) root.getElementsByTagName(XE_LIBRARY).item(0), library);
		} catch (Exception e) {
			loadFailed = true;
			Log.log(Level.WARN, "can't read certificate store '" + file + "'", e);
		}
	}

	protected void loadFolder(Element element, CertificateFolderNode folder) {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			// Text such as whitespace, and comments between elements, are skipped.
			if (!(children.item(i) instanceof Element)) {
				continue;
			}
			Element child = (Element) children.item(i);
			// Unlike store.load, only direct children are taken here, recursing once per folder.
			if (XE_FOLDER.equals(child.getTagName())) {
				CertificateFolderNode node = new CertificateFolderNode();
				// A missing name attribute gives "" rather than null.
				node.setName(child.getAttribute(XA_NAME));
				folder.addChild(node);
				loadFolder(child, node);
			} else if (XE_CERTIFICATE.equals(child.getTagName())) {
				CertificateNode node = new CertificateNode();
				node.setAlias(child.getAttribute(FileVirtualKeyStore.XA_ALIAS));
				node.setName(child.getAttribute(XA_NAME));
				folder.addChild(node);
			}
		}
	}

	/**
	 * Write the entries and the library into the file; a file that could not be read is not
	 * overwritten.
	 */
	@Override
	public synchronized void save() {
		// The file is read first if not yet done, so loadFailed is known before writing.
		getLibrary();
		// Writing now would replace the unreadable file with a partial or empty state.
		if (loadFailed) {
			return;
		}
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = document.createElement("certstore");
			document.appendChild(root);
			Element entries = document.createElement(XE_ENTRIES);
			root.appendChild(entries);
			store.save(entries);
			Element libraryElement = document.createElement(XE_LIBRARY);
			root.appendChild(libraryElement);
			saveFolder(getLibrary(), libraryElement);
			// The folder may not exist yet if nothing was ever stored.
			Files.createDirectories(file.getParentFile().toPath());
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(document), new StreamResult(file));
		} catch (Exception e) {
			Log.log(Level.WARN, "can't write certificate store '" + file + "'", e);
		}
	}

	protected void saveFolder(CertificateFolderNode folder, Node element) {
		for (ICertificateNode child : folder.getChildren()) {
			Element childElement;
			// Nodes of other types are not written, so they are missing after the next load.
			if (child instanceof CertificateFolderNode) {
				childElement = element.getOwnerDocument().createElement(XE_FOLDER);
				saveFolder((CertificateFolderNode) child, childElement);
			} else if (child instanceof CertificateNode) {
				childElement = element.getOwnerDocument().createElement(XE_CERTIFICATE);
				childElement.setAttribute(FileVirtualKeyStore.XA_ALIAS, ((CertificateNode) child).getAlias());
			} else {
				continue;
			}
			// A null name is left out, and load then reads it back as "".
			if (child.getName() != null) {
				childElement.setAttribute(XA_NAME, child.getName());
			}
			element.appendChild(childElement);
		}
	}

	@Override
	public URI storeCopy(ILocator locator) throws IOException {
		return store.storeCopy(locator);
	}
}
