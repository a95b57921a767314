/*
 * Presents one document of a remote processor job as a read-only file-like locator that is not a
 * directory. Its content comes from createLocator, which asks the device stub for the document at
 * the stored index and returns a FailedLocator if that request throws. Its metadata comes from a
 * property map fetched from the same stub and kept for later calls, and the name, type, local name
 * and length are all read from that map. Deleting, syncing and marking read-only do nothing, and
 * the parent, child, adapter and listing methods return null or an empty array.
 */
package de.obvara.cloudsuite.io.rp;

import de.obvara.cloudsuite.remoteprocessor.api.IRemoteProcessorDevice;
import de.obvara.cloudsuite.remoteprocessor.api.RemoteProcessorException;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.locator.FailedLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorNameFilter;
import de.obvara.tools.locator.MutableDelegatingLocator;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

public class RemoteDocumentLocator extends MutableDelegatingLocator<Object> {

    private static final ILogger Log = PACKAGE.Log;

    private final IRemoteProcessorDevice remoteSignerStub;

    /**
     * Position of the document within the remote job; both remote calls pass it to select the
     * document.
     */
    private final int index;

    private Map<String, ?> properties;

    public RemoteDocumentLocator(IRemoteProcessorDevice remoteSignerStub,
            int index) {
        // No delegate is given here; the content locator is supplied by createLocator from the
        // remote device.
        super(null);
        this.remoteSignerStub = remoteSignerStub;
        this.index = index;
    }

    @Override
    protected ILocator createLocator() {
        try {
            return remoteSignerStub.getDocumentContent(getIndex());
        } catch (RemoteProcessorException e) {
            // The failure becomes a FailedLocator rather than an exception, because createLocator
            // declares no checked exception.
            return new FailedLocator(e);
        }
    }

    /**
     * Remote failures propagate to getProperties; only getProperty turns them into a log warning.
     */
    protected Map<String, ?> createProperties() throws RemoteProcessorException {
        return remoteSignerStub.getDocumentProperties(getIndex());
    }

    @Override
    public void delete() throws IOException {
    }

    @Override
    public boolean exists() {
        return true;
    }

    @Override
    public <T> T getAdapter(Class<T> adapterInterface) {
        return null;
    }

    @Override
    public ILocator getChild(String name) {
        return null;
    }

    @Override
    public String getFullName() {
        // Built from the device stub's toString, the literal segment "/<jobId>/" and the resolved
        // typed name.
        return remoteSignerStub.toString() + "/<jobId>/" + getTypedName();
    }

    public int getIndex() {
        return index;
    }

    @Override
    public long getLength() {
        // A missing "length" property or a failed property fetch both yield -1.
        Integer l = getProperty("length");
        if (l != null) {
            return l;
        }
        return -1;
    }

    @Override
    public String getLocalName() {
        return FileTools.getBaseName(getTypedName());
    }

    @Override
    public ILocator getParent() {
        return null;
    }

    public Map<String, ?> getProperties() throws RemoteProcessorException {
        // Fetched once and reused; a null result is not cached, so the next call asks the device
        // again.
        if (properties == null) {
            properties = createProperties();
        }
        return properties;
    }

    private <T> T getProperty(String key) {
        try {
            Map<String, ?> properties = getProperties();
            if (properties == null) {
                return null;
            }
            return (T) properties.get(key);
        } catch (RemoteProcessorException e) {
            // Logged rather than thrown, so every name and length getter falls back to its default
            // instead of failing.
            Log.warn(e.getLocalizedMessage(), new Object[] { e });
        }
        return null;
    }

    @Override
    public String getType() {
        return FileTools.getExtension(getTypedName());
    }

    @Override
    public String getTypedName() {
        // Names resolve in this order: the "typedName" property, then "label", then the superclass
        // name; getType and getLocalName are derived from the result.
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

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public boolean isOutOfSynch() {
        return false;
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    @Override
    public ILocator[] listLocators(ILocatorNameFilter filter)
            throws IOException {
        return new ILocator[0];
    }

    @Override
    public void setReadOnly() {
    }

    @Override
    public void synch() {
    }

    @Override
    public URL toURL() {
        return super.toURL();
    }

}
