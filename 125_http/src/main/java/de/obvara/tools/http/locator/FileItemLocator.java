package de.obvara.tools.http.locator;

import de.obvara.tools.content.IMimeTypeSupport;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.locator.CommonLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorNameFilter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.fileupload2.core.FileItem;

/**
 * A read only {@link ILocator} for a file uploaded in a multipart request.
 */
public class FileItemLocator extends CommonLocator<Object> implements
		IMimeTypeSupport {

	private final FileItem<?> item;

	public FileItemLocator(FileItem<?> item) {
		super();
		this.item = item;
		// Read only from construction on. getOutputStream and rename throw no matter what.
		setReadOnly();
	}

	@Override
	public void delete() throws IOException {
		item.delete();
	}

	@Override
	public boolean exists() {
		// Reports true even after delete.
		return true;
	}

	@Override
	public ILocator<Object> getChild(String name) {
		return null;
	}

	@Override
	public String getContentType() {
		return item.getContentType();
	}

	public FileItem<?> getFileItem() {
		return item;
	}

	@Override
	public String getFullName() {
		// The name as the client sent it. It may hold more than a file name, and it falls back to
		// the typed name when absent.
		return item.getName() == null ? getTypedName() : item.getName();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return item.getInputStream();
	}

	@Override
	public long getLength() throws IOException {
		return item.getSize();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		throw new IOException("uploaded file is read only"); //$NON-NLS-1$
	}

	@Override
	public ILocator<Object> getParent() {
		return null;
	}

	@Override
	public String getTypedName() {
		String name = FileTools.getFileName(item.getName());
		// When getFileName gives null or an empty name, "upload.data" is used, so the typed name
		// is never empty.
		if (name == null || name.isEmpty()) {
			return "upload.data"; //$NON-NLS-1$
		}
		return name;
	}

	@Override
	public boolean isDirectory() {
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ILocator<Object>[] listLocators(ILocatorNameFilter filter)
			throws IOException {
		return new ILocator[0];
	}

	@Override
	public void rename(String newName) throws IOException {
		throw new IOException("uploaded file is read only"); //$NON-NLS-1$
	}
}
