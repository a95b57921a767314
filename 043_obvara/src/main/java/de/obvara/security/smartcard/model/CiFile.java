/*
 * Node of an in-memory card file tree, holding ids, label, description, content and access
 * entries, with children in a list created on first add and a back link to the parent. A node with
 * an empty id counts as the root. The id path and the card selector are built by climbing parent
 * links and stopping below that root. findFile searches direct children before subtrees, and
 * CiFileSystem relies on it to resolve each path segment.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileName;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CiFile implements ICardFile {

	private final List<CiAccess> accessList = new ArrayList<>();

	private String fileId;

	private String fileName;

	/**
	 * The empty default is what isRoot treats as the root marker, so giving a node a non-empty id
	 * ends its root status.
	 */
	private String id = "";

	private String label;

	private CiFile parent;

	private String description;

	private String content;

	/**
	 * Stays null until addFile or setFiles; isDirectory is true exactly when this is non-null,
	 * even for an empty list.
	 */
	private List<CiFile> files;

	public CiFile() {
		super();
	}

	public void addFile(CiFile file) {
		if (files == null) {
			files = new ArrayList<>();
		}
		files.add(file);
		file.setParent(this);
	}

	@Override
	public CardFileSelector asSelector() {
		if (getFileName() != null) {
			return new CardFileName(HexTools.hexStringToBytes(getFileName()));
		}
		// A hex file name wins and ends the climb. Otherwise the parent's selector is resolved
		// with this fileId: fileId 5032 under a named parent gives that name resolved by path
		// 5032.
		if (getParent() != null && !getParent().isRoot()) {
			return getParent().asSelector().resolve(new CardFilePath(getFileId()));
		}
		return new CardFilePath(getFileId());
	}

	protected CiFile findFile(String id) {
		if (files == null) {
			return null;
		}
		for (CiFile file : files) {
			if (id.equals(file.getId())) {
				return file;
			}
		}
		// The second pass recurses child by child, so a direct child always beats a deeper match,
		// and among deeper matches the earliest child's subtree wins.
		for (CiFile file : files) {
			CiFile tempFile = file.findFile(id);
			if (tempFile != null) {
				return tempFile;
			}
		}
		return null;
	}

	public List<CiAccess> getAccessList() {
		return accessList;
	}

	public String getContent() {
		return content;
	}

	public String getDescription() {
		return description;
	}

	public String getFileId() {
		return fileId;
	}

	public String getFileName() {
		return fileName;
	}

	@Override
	public List<ICardFile> getFiles() {
		if (files == null) {
			return Collections.emptyList();
		}
		return new ArrayList<>(files);
	}

	@Override
	public String getId() {
		return id;
	}

	public String getIdPath() {
		if (getParent() != null && !getParent().isRoot()) {
			// The root is left out, so nodes "keys" then "k1" under the root give "keys/k1".
			return getParent().getIdPath() + "/" + id;
		}
		return id;
	}

	@Override
	public String getLabel() {
		if (StringTools.isEmpty(label)) {
			return getId();
		} else {
			return label;
		}
	}

	public CiFile getParent() {
		return parent;
	}

	@Override
	public boolean isDirectory() {
		return files != null;
	}

	public boolean isRoot() {
		return StringTools.isEmpty(id);
	}

	public boolean removeFile(CiFile file) {
		if (files == null) {
			return false;
		}
		// The parent link is cleared before the list removal, so a file not held here still loses
		// its parent.
		file.setParent(null);
		return files.remove(file);
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFileId(String path) {
		this.fileId = path;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Unlike addFile, this does not set the children's parent links.
	 */
	public void setFiles(List<CiFile> files) {
		this.files = files;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setParent(CiFile parent) {
		this.parent = parent;
	}

}
