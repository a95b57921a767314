/*
 * Presents one document of a MeetingStub, chosen by a fixed index, as a read-only, non-directory
 * locator without children. When createLocator is called it asks the stub for the content and
 * turns a RemoteException into a FailedLocator instead of throwing. Document metadata comes from
 * the stub's getDocumentProperties and is cached, and name, type and length are all read from that
 * map. Remote failures there are logged and treated as missing values.
 */
package de.obvara.cloudsuite.io.meeting;

import de.obvara.cloudsuite.io.common.RemoteException;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.locator.FailedLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorNameFilter;
import de.obvara.tools.locator.MutableDelegatingLocator;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

public class MeetingDocumentLocator extends MutableDelegatingLocator<Object> {

	/**
	 * The logger used by instances of this class
	 * 
	 */
	static private final ILogger Log = PACKAGE.Log;

	final private int index;

	private MeetingStub remoteStub;

	/**
	 * Cached result of createProperties; it stays null until first read and is fetched again on
	 * every read while the stub returns null.
	 */
	private Map<String, ?> properties;

	public MeetingDocumentLocator(MeetingStub remoteStub, int index) {
		super(null);
		this.remoteStub = remoteStub;
		this.index = index;
	}

	protected ILocator createLocator() {
		try {
			return remoteStub.getDocumentContent(getIndex());
		} catch (RemoteException e) {
			return new FailedLocator(e);
		}
	}

	protected Map<String, ?> createProperties() throws RemoteException {
		return remoteStub.getDocumentProperties(getIndex());
	}

	public void delete() throws IOException {
		// nothing to do
	}

	public boolean exists() {
		return true;
	}

	public <T> T getAdapter(Class<T> clazz) {
		return null;
	}

	public ILocator getChild(String name) {
		return null;
	}

	@Override
	public String getFullName() {
		// Builds "<stub>/<jobId>/<typedName>" from the stub's toString, a fixed literal segment
		// and getTypedName.
		StringBuilder sb = new StringBuilder();
		sb.append(remoteStub.toString());
		sb.append("/");
		sb.append("<jobId>");
		sb.append("/");
		sb.append(getTypedName());
		return sb.toString();
	}

	public int getIndex() {
		return index;
	}

	@Override
	public long getLength() {
		// A missing key, an absent map or a failed fetch all give -1.
		Integer length = getProperty("length");
		if (length != null) {
			return length;
		}
		return -1;
	}

	@Override
	public String getLocalName() {
		return FileTools.getBaseName(getTypedName());
	}

	public ILocator getParent() {
		return null;
	}

	public Map<String, ?> getProperties() throws RemoteException {
		if (properties == null) {
			properties = createProperties();
		}
		return properties;
	}

	/**
	 * Casts to whatever type the caller expects; returns null when the map is absent or the remote
	 * fetch fails, logging the failure as a warning.
	 */
	@SuppressWarnings("unchecked")
	private <T> T getProperty(String key) {
		try {
			Map<String, ?> properties = getProperties();
			if (properties == null) {
				return null;
			}
			return (T) properties.get(key);
		} catch (RemoteException e) {
			Log.warn(e.getLocalizedMessage(), e);
			return null;
		}
	}

	@Override
	public String getType() {
		return FileTools.getExtension(getTypedName());
	}

	@Override
	public String getTypedName() {
		// Falls back from the typedName property to label and then to the base class's name, so a
		// document with neither property still gets a name.
		String typedName = getProperty("typedName");
		if (typedName != null) {
			return typedName;
		}
		String label = getProperty("label");
		if (label != null) {
			return label;
		}
		return super.getTypedName();
	}

	public boolean isDirectory() {
		return false;
	}

	public boolean isOutOfSynch() {
		return false;
	}

	public boolean isReadOnly() {
		return true;
	}

	public ILocator[] listLocators(ILocatorNameFilter filter)
			throws IOException {
		return new ILocator[0];
	}

	public void setReadOnly() {
		// nothing to do
	}

	public void synch() {
		// nothing to do
	}

	@Override
	public URL toURL() {
		return super.toURL();
	}

}
