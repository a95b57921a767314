/*
 * Presents a database tree node through the ILocator file API. A locator addresses its node in one
 * of three ways: an absolute path, a folder id plus a child name, or a node id. The node is
 * resolved again on each access, through getNode. A missing or failing node is reported as one of
 * two shared sentinel objects instead of null. Reads are served from the node's bytes. Writes are
 * buffered in memory and stored on close. The first successful resolve records the node's change
 * time, and synch later compares the node against it to decide whether it is out of synch.
 */
package de.obvara.model.common.file;

import de.obvara.jpa.common.IdObject;
import de.obvara.jpa.common.TrackedPersistentObject;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.locator.AbstractLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorNameFilter;
import de.obvara.tools.randomaccess.IRandomAccess;

import jakarta.persistence.EntityManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.Writer;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Locator implementation for a node inside the database.
 */
public class DBFileLocator extends AbstractLocator implements Serializable {
	private static final Logger Log = LoggerFactory.getLogger(DBFileLocator.class);

	/**
	 * Sentinels returned by getNode and recognised by identity: NONE when no node matches and
	 * FAILED when lookup throws. Both are DBFile instances, so isFile is true for them.
	 */
	private static final DBNode NONE = new DBFile();
	private static final DBNode FAILED = new DBFile();

	private String path;

	private String name;

	/**
	 * Value -1 means unused. getNode checks the path first, then folderId, then nodeId.
	 */
	private int folderId = -1;

	private int nodeId = -1;

	/**
	 * Stays true once set, because synch returns early after that.
	 */
	private boolean outOfSynch;

	/**
	 * the modification time of the file as read the last time
	 */
	private long lastModified = 0;

	/**
	 * Transient caches of path, name and directory flag, filled on first use and never refreshed
	 * while the object lives.
	 */
	private transient String cachedPath;

	private transient String cachedName;

	private transient Boolean cachedDirectoryFlag;

	/**
	 * Addresses the child called name inside the given folder, which is resolved by id on each
	 * lookup.
	 */
	public DBFileLocator(final DBFolder folder, final String name) {
		this.folderId = folder.getId();
		this.name = name;
	}

	/**
	 * Addresses the node by its id alone.
	 */
	public DBFileLocator(final IDBNode node) {
		this.nodeId = ((IdObject) node).getId();
	}

	protected DBFileLocator(final int folderId, final String name) {
		this.folderId = folderId;
		this.name = name;
	}

	/**
	 * Addresses the node by a path that DBFileSystem.selectByPath resolves.
	 */
	public DBFileLocator(final String path) {
		this.path = path;
	}

	protected DBFolder basicGetFolder() {
		return IdObject.selectById(getEntityManager(), DBFolder.class, this.folderId);
	}

	protected DBNode basicGetNode() {
		return IdObject.selectById(getEntityManager(), DBNode.class, this.nodeId);
	}

	protected String basicGetPath() {
		return this.path;
	}

	@Override
	public void delete() throws IOException {
		throw new IOException("not supported");
	}

	@Override
	public boolean exists() {
		IDBNode tempNode = getNode();
		// Compares against both sentinels by identity, so any real node counts as existing.
		return tempNode != NONE && tempNode != FAILED;
	}

	@Override
	public ILocator getChild(final String name) {
		// A missing node resolves to a DBFile sentinel, so this branch also returns null for a
		// locator with no node.
		IDBNode tempNode = getNode();
		if (tempNode.isFile()) {
			return null;
		}
		// The child is located by the resolved node's id used as a folder id, paired with the child name.
		return new DBFileLocator(((IdObject) tempNode).getId(), name);
	}

	/**
	 * Every query and persist in this class takes its entity manager from this hook, which returns
	 * null as written.
	 */
	protected EntityManager getEntityManager() {
		return null;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		IDBNode tempNode = getNode();
		if (tempNode.isFolder()) {
			throw new IOException("unsupported operation");
		}
		byte[] bytes = ((IDBFile) tempNode).getContent();
		// Content that is null reads as an empty stream instead of failing.
		if (bytes == null) {
			bytes = new byte[0];
		}
		return new ByteArrayInputStream(bytes);
	}

	protected long getLastModified() {
		// Zero marks a time not yet recorded; the first real node resolved sets it from that
		// node's change time.
		if (this.lastModified == 0) {
			IDBNode tempNode = getNode();
			if (tempNode != null) {
				TrackedPersistentObject persistentObject = (TrackedPersistentObject) tempNode;
				this.lastModified = persistentObject.getChanged().getTime();
			}
		}
		return this.lastModified;
	}

	@Override
	public long getLength() throws IOException {
		IDBNode tempNode = getNode();
		if (tempNode.isFolder()) {
			throw new IOException("unsupported operation");
		}
		return ((IDBFile) tempNode).getLength();
	}

	@Override
	public String getName() {
		if (this.cachedName == null) {
			this.cachedName = getNode().getName();
		}
		// The raw node name is cached, and each call passes it through FileTools.getFileName.
		return FileTools.getFileName(this.cachedName);
	}

	public IDBNode getNode() {
		try {
			DBNode result = null;
			// The branches follow the order path, then folderId with name, then nodeId, so a set
			// path wins over the other two.
			if (this.path != null) {
				result = (DBNode) DBFileSystem.get().selectByPath(getEntityManager(), this.path);
			} else if (this.folderId != -1) {
				result = (DBNode) basicGetFolder().getNode(getEntityManager(), this.name);
			} else if (this.nodeId != -1) {
				result = basicGetNode();
			}
			if (result == null) {
				return NONE;
			}
			// Records the change time only on the first successful resolve, which makes it the
			// baseline that synch compares against.
			if (this.lastModified == 0) {
				this.lastModified = result.getChanged().getTime();
			}
			return result;
		} catch (final Exception e) {
			return FAILED;
		}
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		// Bytes collect in memory; nothing reaches the database until close, which resolves the
		// node again, stores the bytes and persists it.
		return new ByteArrayOutputStream() {
			@Override
			public void close() throws IOException {
				super.close();
				IDBNode tempNode = getNode();
				// A missing or failed node makes close throw, and the buffered bytes are dropped.
				if (tempNode == NONE || tempNode == FAILED) {
					throw new IOException("node not found");
				}
				((IDBFile) tempNode).setContent(toByteArray());
				getEntityManager().persist(tempNode);
			}
		};
	}

	@Override
	public ILocator getParent() {
		// Returns a locator for the parent by node id, or null for the root, which has no parent.
		IDBNode tempNode = getNode().getParent();
		if (tempNode != null) {
			return new DBFileLocator(tempNode);
		}
		return null;
	}

	@Override
	public String getPath() {
		if (this.cachedPath == null) {
			this.cachedPath = getNode().getPath();
		}
		return this.cachedPath;
	}

	@Override
	public IRandomAccess getRandomAccess() throws IOException {
		return null;
	}

	@Override
	public Reader getReader() throws IOException {
		IDBNode tempNode = getNode();
		if (tempNode.isFolder()) {
			throw new IOException("unsupported operation");
		}
		// Uses the DBFile charset fallback when the node is a DBFile; other files, such as a file
		// link, are read with the platform default charset.
		if (!(tempNode instanceof DBFile)) {
			return getReader(null);
		}
		// Content that is null becomes an empty reader.
		String content = ((DBFile) tempNode).getContentString();
		if (content == null) {
			content = "";
		}
		return new StringReader(content);
	}

	@Override
	public Reader getReader(String encoding) throws IOException {
		IDBNode tempNode = getNode();
		if (tempNode.isFolder()) {
			throw new IOException("unsupported operation");
		}
		byte[] bytes = ((IDBFile) tempNode).getContent();
		if (bytes == null) {
			bytes = new byte[0];
		}
		// A null encoding falls back to the platform default charset.
		if (encoding == null) {
			encoding = Charset.defaultCharset().name();
		}
		final InputStream is = new ByteArrayInputStream(bytes);
		return new InputStreamReader(is, encoding);
	}

	@Override
	public Writer getWriter() throws IOException {
		// Encodes with the platform default charset; the bytes are stored only when the writer is
		// closed.
		return new OutputStreamWriter(getOutputStream());
	}

	@Override
	public Writer getWriter(String encoding) throws IOException {
		if (encoding == null) {
			encoding = Charset.defaultCharset().name();
		}
		return new OutputStreamWriter(getOutputStream(), encoding);
	}

	@Override
	public boolean isDirectory() {
		// Computed once per instance, so a node that changes type later is not seen.
		if (this.cachedDirectoryFlag == null) {
			this.cachedDirectoryFlag = getNode().isFolder();
		}
		return this.cachedDirectoryFlag;
	}

	@Override
	public synchronized boolean isOutOfSynch() {
		// Runs synch first, so the answer reflects the node's current change time.
		synch();
		return this.outOfSynch;
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	@Override
	public ILocator[] listLocators(final ILocatorNameFilter filter) throws IOException {
		IDBNode tempNode = getNode();
		// Only folders are listed. For any other node the method returns null rather than an empty
		// array.
		if (tempNode.isFolder()) {
			IDBFolder folder = (IDBFolder) tempNode;
			List<IDBNode> children = folder.getNodes();
			List<ILocator> childLocators = new ArrayList<ILocator>(children.size());
			for (IDBNode child : children) {
				// The filter gets this locator as the parent and the child's name; each accepted
				// child gets a locator built from its id.
				if (filter.accept(this, child.getName())) {
					ILocator childLocator = new DBFileLocator(child);
					childLocators.add(childLocator);
				}
			}
			return childLocators.toArray(new ILocator[childLocators.size()]);
		}
		return null;
	}

	@Override
	public void rename(final String newName) throws IOException {
	}

	@Override
	public void setReadOnly() {
	}

	@Override
	public synchronized void synch() {
		// Once out of synch, no further comparison is made.
		if (this.outOfSynch) {
			return;
		}
		IDBNode tempNode = getNode();
		if (tempNode == null) {
			return;
		}
		TrackedPersistentObject persistentObject = (TrackedPersistentObject) tempNode;
		// Any difference from the recorded change time marks the locator: a baseline of 1000
		// against a stored change time of 2000 sets outOfSynch.
		if (getLastModified() != persistentObject.getChanged().getTime()) {
			Log.trace("'" + tempNode.getName() + "' out of synch!");
			this.outOfSynch = true;
		}
	}

	@Override
	public URI toURI() {
		return null;
	}

}
