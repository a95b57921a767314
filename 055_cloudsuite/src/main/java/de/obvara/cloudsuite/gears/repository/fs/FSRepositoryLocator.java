/*
 * Adapts one repository item to the generic locator interface, so callers can read, write, list
 * and delete repository content through a name-based path. Each locator carries two paths: path,
 * built from display names, and repoPath, built from item ids, which is what lookup, equality,
 * hashing and the URI use. The backing item is looked up lazily by repoPath. A locator for a name
 * that does not exist yet gets a freshly generated id and no item, and the document and any
 * missing parent folders are created only on the first write, through realizeDocument. Content
 * streams, files and random access all go through the DAO, which receives this locator.
 */
package de.obvara.cloudsuite.gears.repository.fs;

import de.obvara.cloudsuite.gears.repository.api.IRepository;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryDocument;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryFolder;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryItem;
import de.obvara.tools.content.IMimeTypeSupport;
import de.obvara.tools.crypto.api.ICipherParameter;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.file.PathTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IArgsSupport;
import de.obvara.tools.locator.AbstractLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorNameFilter;
import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FSRepositoryLocator extends AbstractLocator implements IArgsSupport,
		IMimeTypeSupport {

	private static final Logger Log = LoggerFactory
			.getLogger(FSRepositoryLocator.class);

	/**
	 * Id-based path used to look the item up; its last segment becomes the new item's id when
	 * realizeDocument or realizeFolder creates it.
	 */
	private final String repoPath;

	/**
	 * Name-based path; its last segment is the display name given to an item created for this
	 * locator.
	 */
	private final String path;
	private final IRepository repository;

	private final FSRepositoryDao dao;

	private final ICipherParameter kekParameter;

	/**
	 * Cached backing item: null until loaded or created, and null again after delete. Guarded by
	 * this locator's monitor.
	 */
	private RepositoryItem item;

	public FSRepositoryLocator(FSRepositoryDao dao, IRepository repository,
			String repoPath, String path, ICipherParameter kekParameter,
			RepositoryItem item) {
		super();
		this.dao = dao;
		this.repository = repository;
		this.repoPath = repoPath;
		this.path = path;
		this.kekParameter = kekParameter;
		this.item = item;
	}

	/**
	 * Returns the cached item without a repository lookup, so the result may be null.
	 */
	protected RepositoryItem basicGetItem() {
		synchronized (this) {
			return item;
		}
	}

	@Override
	public void delete() throws IOException {
		FileTools.deleteRecursivly(getFile(), true);
		// The deleted item also leaves its parent's cached children and this locator, so listings
		// no longer show it and a later write creates it anew.
		synchronized (this) {
			getItem().delete();
			item = null;
		}
	}

	/**
	 * Writes through getOutputStream, so the document and its parent folders are created if
	 * needed; both streams are closed even when the copy fails.
	 */
	protected void dumpBytes(byte[] pBytes) throws IOException {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new ByteArrayInputStream(pBytes);
			os = getOutputStream();
			StreamTools.copy(is, os);
		} finally {
			StreamTools.close(is);
			StreamTools.close(os);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof FSRepositoryLocator)) {
			return false;
		}
		// Needs the same repository instance and the same repoPath; name paths are ignored, which
		// keeps this consistent with hashCode.
		return getRepository() == ((FSRepositoryLocator) obj).getRepository()
				&& getRepoPath().equals(
						((FSRepositoryLocator) obj).getRepoPath());
	}

	@Override
	public boolean exists() {
		try {
			// A missing item makes getFile throw, and that is reported as not existing.
			return getFile().exists();
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public IArgs getArgs() {
		try {
			// Returns the item's live property args; changing them does not persist anything. If
			// the lookup fails, a new empty args is returned that is not tied to any item.
			return getItem().getProperties().getProperties();
		} catch (IOException e) {
			return Args.create();
		}
	}

	protected byte[] getBytes() throws IOException {
		return StreamTools.getBytes(getInputStream());
	}

	@Override
	public ILocator getChild(String name) {
		// Looks for an existing child whose metadata name equals name, and reuses that child's own
		// repoPath and item.
		String childPath = PathTools.join(getPath(), name);
		try {
			RepositoryItem item = getItem();
			if (item.isDocument()) {
			} else {
				RepositoryFolder folder = (RepositoryFolder) item;
				for (RepositoryItem candidate : folder.getItems()) {
					if (candidate.getMetadata().getName().equals(name)) {
						return new FSRepositoryLocator(dao, getRepository(),
								candidate.getPath(), childPath,
								getKekParameter(), candidate);
					}
				}
			}
		} catch (IOException e) {
			Log.debug("{} file '{}' not found", this, name);
		}
		// Reached when this item is a document, has no child of that name, or cannot be read: the
		// new locator gets a fresh id and no item, so it becomes real only on a write.
		String childRepoPath = PathTools.join(getRepoPath(), dao.createItemId());
		return new FSRepositoryLocator(dao, getRepository(), childRepoPath,
				childPath, getKekParameter(), null);
	}

	@Override
	public String getContentType() {
		// Uses only the cached item, so a locator whose item was never loaded reports no content
		// type even if one is stored.
		RepositoryItem item = basicGetItem();
		if (item == null) {
			return null;
		}
		return item.getMetadata().getContentType();
	}

	protected File getFile() throws IOException {
		return dao.getImpl(getItem());
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return dao.createContentInputStream(this);
	}

	public RepositoryItem getItem() throws IOException {
		synchronized (this) {
			// The lookup runs once; if it throws, item stays null and the next call tries again.
			if (item == null) {
				item = getRepository().lookupItem(getRepoPath());
			}
			return item;
		}
	}

	public ICipherParameter getKekParameter() {
		return kekParameter;
	}

	@Override
	public long getLength() throws IOException {
		// Measures the file the DAO returns for the item's stream content, not the file from
		// getFile.
		return getStreamFile().length();
	}

	@Override
	public String getName() {
		return PathTools.getName(path);
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		// Order matters: the document and its parent folders must exist before getFile can resolve
		// a file, and that file's directories must exist before the DAO opens the stream.
		realizeDocument();
		FileTools.mkdirs(getFile());
		return dao.createContentOutputStream(this);
	}

	@Override
	public FSRepositoryLocator getParent() {
		// An empty repoPath marks the repository root, which has no parent.
		if (StringTools.isEmpty(getRepoPath())) {
			return null;
		}
		// Reuses the cached item's parent when there is one; otherwise the parent locator loads
		// its own item lazily.
		RepositoryItem parentItem = basicGetItem() == null ? null : basicGetItem().getParent();
		String parentRepoPath = PathTools.getParent(getRepoPath());
		String parentPath = PathTools.getParent(getPath());
		return new FSRepositoryLocator(dao, getRepository(), parentRepoPath,
				parentPath, getKekParameter(), parentItem);
	}

	@Override
	public String getPath() {
		return path;
	}

	public IRandomAccess getRandomAccess() throws IOException {
		// Same creation sequence as getOutputStream, so random access also creates the document on
		// first use.
		realizeDocument();
		FileTools.mkdirs(getFile());
		return dao.createContentRandomAccess(this);
	}

	@Override
	public Reader getReader() throws IOException {
		// Without a charset, InputStreamReader decodes with the platform default.
		return new InputStreamReader(getInputStream());
	}

	@Override
	public Reader getReader(String charset) throws IOException {
		if (StringTools.isEmpty(charset)) {
			return getReader();
		}
		return new InputStreamReader(getInputStream(), charset);
	}

	protected String getRepoPath() {
		return repoPath;
	}

	public IRepository getRepository() {
		return repository;
	}

	protected File getStreamFile() throws IOException {
		return dao.createFileStream(getItem());
	}

	@Override
	public Writer getWriter() throws IOException {
		return new OutputStreamWriter(getOutputStream());
	}

	@Override
	public Writer getWriter(String charset) throws IOException {
		if (StringTools.isEmpty(charset)) {
			return getWriter();
		}
		return new OutputStreamWriter(getOutputStream(), charset);
	}

	@Override
	public int hashCode() {
		// Hashes repoPath only, matching equals.
		return getRepoPath().hashCode();
	}

	@Override
	public boolean isDirectory() {
		try {
			return getItem().isFolder();
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public boolean isOutOfSynch() {
		return false;
	}

	@Override
	public ILocator[] listLocators(ILocatorNameFilter filter)
			throws IOException {
		try {
			// Lists children whose metadata name passes the filter; each locator gets the child's
			// item, so using it needs no further lookup. A document or a read failure yields an
			// empty array, and a failure is logged at warn level.
			RepositoryItem item = getItem();
			if (item.isDocument()) {
			} else {
				List<FSRepositoryLocator> result = new ArrayList<>();
				RepositoryFolder folder = (RepositoryFolder) item;
				for (RepositoryItem candidate : folder.getItems()) {
					if (filter != null
							&& !filter.accept(this, candidate.getMetadata()
									.getName())) {
						continue;
					}
					String childPath = PathTools.join(getPath(), candidate
							.getMetadata().getName());
					result.add(new FSRepositoryLocator(dao, getRepository(),
							candidate.getPath(), childPath, getKekParameter(),
							candidate));
				}
				return result
						.toArray(new ILocator[result.size()]);
			}
		} catch (IOException e) {
			Log.warn("{} cannot read children", this, e);
		}
		return new FSRepositoryLocator[0];
	}

	protected RepositoryDocument realizeDocument() throws IOException {
		// Relies on getItem throwing FileNotFoundException for a missing item. The parent chain is
		// then realized recursively, and the document is created with the last segment of repoPath
		// as its id and the last segment of path as its name.
		try {
			return (RepositoryDocument) getItem();
		} catch (FileNotFoundException e) {
			synchronized (this) {
				RepositoryFolder parentRepoFolder = getParent()
						.realizeFolder();
				String id = PathTools.getName(getRepoPath());
				String name = getName();
				item = dao.createDocument(parentRepoFolder, id, name);
				return (RepositoryDocument) item;
			}
		}
	}

	protected RepositoryFolder realizeFolder() throws IOException {
		try {
			return (RepositoryFolder) getItem();
		} catch (FileNotFoundException e) {
			// Same scheme as realizeDocument for folders; the recursion stops at the first
			// ancestor that already exists.
			RepositoryFolder parentRepoFolder = getParent().realizeFolder();
			String id = PathTools.getName(getRepoPath());
			String name = getName();
			synchronized (this) {
				item = dao.createFolder(parentRepoFolder, id, name);
				return (RepositoryFolder) item;
			}
		}
	}

	@Override
	public void rename(String newName) throws IOException {
		// Renaming is not offered; a new name would mean a new item.
		throw new UnsupportedOperationException();
	}

	@Override
	public void synch() {
	}

	@Override
	public String toString() {
		return getRepoPath();
	}

	@Override
	public URI toURI() {
		// Resolves the id-based repoPath, not the name path, against the repository URI.
		return getRepository().getURI().resolve(getRepoPath());
	}
}
