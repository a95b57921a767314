/*
 * Defines a bridge device that is configured with an agent license file path and a UI URI, and
 * gets a meeting factory injected. Licenses are read from the agent license file in two ways. One
 * call pushes them into a caller's LicenseRepository. The other loads them lazily under the
 * inherited lock and caches them, so the file is read at most once per instance on that path.
 */
package de.obvara.security.device.bridge.device;

import de.obvara.cloudsuite.meeting.core.IMeetingFactory;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.License;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.license.LicenseRepository;
import de.obvara.tools.license.LicenseTools;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.string.StringTools;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@FactoredBy(factory = BridgeDeviceProvider.class)
public class BridgeDevice extends CommonDevice<BridgeDeviceProvider> {

    private static final Logger Log = LoggerFactory.getLogger(BridgeDevice.class);

    public static final String LIC_PRODUCT = "de.obvara.security.device.bridge";

    /**
     * Null until the first getActiveLicenses call. After that call it is never null, because it
     * falls back to an empty set.
     */
    private Collection<License> activeLicenses;

    private String agentLicense;

    /**
     * A relative URI default, kept unless configure supplies a "urlUi" argument.
     */
    private URI urlUi = URI.create("bridge");

    @Autowired
    private IMeetingFactory meetingFactory;

    protected BridgeDevice(BridgeDeviceProvider deviceProvider, String name) {
        super(deviceProvider, name);
    }

    /**
     * Returns without touching the repository when no agent license path is set; otherwise every
     * loaded license is added. Unlike getActiveLicenses, any exception thrown while loading
     * reaches the caller.
     */
    protected void collectClientLicenseDevice(LicenseRepository licenseRepo) {

        if (StringTools.isEmpty(getAgentLicense())) {
            return;
        }
        ILocator locator = new FileLocator(getAgentLicense());
        List<License> licenses = LicenseTools.loadLicense(locator);
        for (License license : licenses) {
            licenseRepo.addLicense(license);
        }
    }

    @Override
    public void configure(IArgs args) throws Exception {
        // The parent is configured first. Each current value is passed as the default, so a
        // missing key leaves that setting unchanged.
        super.configure(args);
        setAgentLicense(ArgTools.getString(args, "agentLicense", getAgentLicense()));
        // A malformed value, such as one containing a space, fails URI parsing and is rethrown as
        // IllegalArgumentException naming the key.
        try {
            setUrlUi(new URI(ArgTools.getString(args, "urlUi", getUrlUi().toString())));
        } catch (Exception e) {
            throw new IllegalArgumentException("'urlUi' invalid", e);
        }

    }

    public IPrincipal createPrincipal(IX509PublicKeyCertificate cert) {
        return null;
    }

    public Collection<License> getActiveLicenses() {
        // Guarded by the lock inherited from CommonDevice, so concurrent first calls load the file
        // only once and all get the same collection.
        synchronized (lock) {
            if (activeLicenses == null) {
                try {
                    if (!StringTools.isEmpty(getAgentLicense())) {
                        ILocator locator = new FileLocator(getAgentLicense());
                        activeLicenses = LicenseTools.loadLicense(locator);
                    }
                } catch (LicenseException ex) {
                    // A load failure is only logged. Execution continues to the empty-set fallback
                    // below, so callers never see the exception.
                    Log.warn(ex.getMessage(), ex);
                }
                // we need an entry, no matter what. otherwise we will validate
                // licenses all the time.
                if (activeLicenses == null) {
                    activeLicenses = Collections.emptySet();
                }
            }
            return activeLicenses;
        }
    }

    public String getAgentLicense() {
        return agentLicense;
    }

    public IMeetingFactory getMeetingFactory() {
        return meetingFactory;
    }

    public URI getUrlUi() {
        return urlUi;
    }

    public void setAgentLicense(String agentLicense) {
        this.agentLicense = agentLicense;
    }

    public void setMeetingFactory(IMeetingFactory meetingFactory) {
        this.meetingFactory = meetingFactory;
    }

    public void setUrlUi(URI uriUi) {
        this.urlUi = uriUi;
    }

}
