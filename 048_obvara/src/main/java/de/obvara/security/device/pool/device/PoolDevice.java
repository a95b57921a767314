/*
 * Exposes a GenericPool of security applications as a device with a lifecycle, control commands,
 * health data, principals and preferences. The provider sets the pool and its listener before
 * initBasic runs, because initBasic passes the listener to the pool and almost every method goes
 * through getPool(). setPool attaches an anonymous listener that turns the pool's lifecycle events
 * into MBean notifications. Context events drive the pool: refresh autostarts it when configured,
 * and close stops it. Principals come from the first certificate of each signer entry and are
 * cached on that certificate.
 */
package de.obvara.security.device.pool.device;

import de.obvara.security.app.ApplicationException;
import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.health.CommonDeviceHealth;
import de.obvara.security.device.pool.health.PoolDeviceHealth;
import de.obvara.security.device.pool.impl.GenericPool;
import de.obvara.security.device.pool.impl.IPoolListener;
import de.obvara.security.device.pool.impl.PoolEntry;
import de.obvara.security.device.pool.jmx.JmxPoolDevice;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.ResumedEvent;
import de.obvara.tools.event.StartedEvent;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.event.SuspendedEvent;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.notice.NoticeEvent;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.reporter.Reporter;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;

import javax.management.NotificationBroadcasterSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link IDevice} to represent a {@link Pool} of security applications.
 * 
 * Normally a pool is created via the {@link PoolDeviceFactoryBean}. From there on the
 * {@link PoolDevice} implements a lifecycle and inherits from
 * {@link CommonDevice}.
 */
@FactoredBy(factory = PoolDeviceProvider.class)
public class PoolDevice extends CommonDevice<PoolDeviceProvider> {

    /**
     * Product key that PoolDeviceProvider passes to LicenseTools.createProduct when it declares
     * the license product.
     */
    public static final String LIC_PRODUCT = "de.obvara.security.device.pool";

    static private final IMessageBundle Msg = PACKAGE.Messages;

    static final private Logger Log = LoggerFactory
            .getLogger(PoolDevice.class);

    /**
     * Attribute to store a principal wrapper in a public key certificate.
     */
    private final Attribute ATTR_PRINCIPAL = new Attribute("principal");

    /**
     * Change this only through setPool, which moves the notification listener; a direct assignment
     * would leave the old pool still sending events to this device.
     */
    private GenericPool<ISecurityApplication> pool;

    /**
     * Reaches the pool only in initBasic and is also used for preferences restore and store, so it
     * must be set before initialization.
     */
    private IPoolListener poolListener;

    /**
     * setPool registers this for EventType.ALWAYS; it maps the four lifecycle events to
     * info-severity MBean notifications that carry the device id.
     */
    private final INotificationListener poolNotificationListener = new INotificationListener() {
        @Override
        public void handleEvent(Event event) {
            // Event ids are compared with ==, and event types not listed here fall through and are
            // ignored.
            if (event.getEventType() == StartedEvent.ID) {
                mbeanSendNotification("pool.started", "Pool '" + getId()
                        + "' started", INotice.SEVERITY_INFO);
            } else if (event.getEventType() == StoppedEvent.ID) {
                mbeanSendNotification("pool.stopped", "Pool '" + getId()
                        + "' stopped", INotice.SEVERITY_INFO);
            } else if (event.getEventType() == ResumedEvent.ID) {
                mbeanSendNotification("pool.resumed", "Pool '" + getId()
                        + "' resumed", INotice.SEVERITY_INFO);
            } else if (event.getEventType() == SuspendedEvent.ID) {
                mbeanSendNotification("pool.suspended", "Pool '" + getId()
                        + "' suspended", INotice.SEVERITY_INFO);
            } else if (event.getEventType() == NoticeEvent.ID) {
                // Notice events are forwarded with their own notice, so the notice keeps its
                // severity instead of being turned into an info message.
                sendNotification(((NoticeEvent) event).getNotice());
            }
        }
    };

    /**
     * PoolDeviceProvider.basicCreateInstance calls this and then sets the pool and the listener
     * from its args.
     */
    protected PoolDevice(PoolDeviceProvider deviceProvider, String name) {
        super(deviceProvider, name);
    }

    /**
     * The inherited shutdown runs first, then the pool is stopped; a stop failure is reported
     * rather than rethrown, so context closing goes on.
     */
    @Override
    protected void basicOnContextClosed() {
        super.basicOnContextClosed();
        // stop the pool on context shutdown
        try {
            getPool().stop();
        } catch (Exception e) {
            Reporter
                    .get()
                    .reportError(
                            Msg.getString("PoolDevice.reporter.title"), Msg.getString("PoolDevice.errorFailedStopping", getId()), e, 0); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * The autostart flag is copied onto the pool by the factory bean; a failed start is recorded
     * with setException and does not propagate.
     */
    @Override
    protected void basicOnContextRefreshed() {
        super.basicOnContextRefreshed();
        // autostart the pool on "refresh" event. this is not the
        // user/administrator controlled "started" event
        if (getPool().isAutoStart()) {
            try {
                getPool().start();
            } catch (Exception e) {
                setException(e, "autostart failed"); //$NON-NLS-1$
            }
        }
    }

    /**
     * Lifecycle commands return null, and any other command goes to the superclass, whose result
     * is returned.
     */
    @Override
    protected Object controlBasic(String command, IArgs args)
            throws ApplicationException {
        switch (command) {
        case "start":
            controlStart();
            break;
        case "stop":
            controlStop();
            break;
        case "suspend":
            controlSuspend();
            break;
        case "resume":
            controlResume();
            break;
        // A suspended pool is resumed, and a pool that is not suspended is suspended.
        case "toggleSuspend":
            if (getPool().isSuspended()) {
                controlResume();
            } else {
                controlSuspend();
            }
            break;
        default:
            return super.controlBasic(command, args);
        }
        return null;
    }

    /**
     * Each of these protected hooks makes one call on the pool; subclasses can override them to
     * change what a command does.
     */
    protected void controlResume() {
        getPool().resume();
    }

    protected void controlStart() {
        getPool().start();
    }

    protected void controlStop() {
        getPool().stop();
    }

    protected void controlSuspend() {
        getPool().suspend();
    }

    /**
     * createHealthProperties casts to PoolDeviceHealth, so an override must return that type or a
     * subtype.
     */
    protected CommonDeviceHealth createHealth() {
        return new PoolDeviceHealth();
    }

    /**
     * Fills in the pool's entry counts, limits, licensed active count, pending value and run state
     * after the inherited properties.
     */
    @Override
    protected void createHealthProperties(CommonDeviceHealth health) {
        super.createHealthProperties(health);
        ((PoolDeviceHealth) health).setEntryCount(getPool().getEntryCount());
        ((PoolDeviceHealth) health).setMaxEntryCount(getPool()
                .getMaxEntryCount());
        ((PoolDeviceHealth) health).setActiveEntryCount(getPool()
                .getActiveEntryCount());
        ((PoolDeviceHealth) health).setMaxActiveEntryCount(getPool()
                .getMaxActiveEntryCount());
        ((PoolDeviceHealth) health).setLicensedActiveEntryCount(getPool()
                .getLicensedActiveEntryCount());
        ((PoolDeviceHealth) health).setPending(getPool().getPending());
        ((PoolDeviceHealth) health).setRunState(getPool().getState());
    }

    /**
     * The public entry point always marks a newly created principal as key owner.
     */
    public PoolPrincipal createPrincipal(IX509Certificate certificate) {
        return createPrincipal(certificate, true);
    }

    /**
     * The principal is cached on the certificate under ATTR_PRINCIPAL, so a later call returns the
     * same object and owner is applied only when it is first created; for example, a call with
     * false after a call with true returns the earlier principal, whose keyOwner is still true. A
     * certificate that is not a public key certificate gets null stored and returned, so it is
     * checked again on each call.
     */
    protected PoolPrincipal createPrincipal(IX509Certificate certificate,
            boolean owner) {
        PoolPrincipal principal = (PoolPrincipal) certificate
                .getAttribute(ATTR_PRINCIPAL);
        if (principal == null) {
            if (certificate instanceof IX509PublicKeyCertificate) {
                principal = new PoolPrincipal(this,
                        (IX509PublicKeyCertificate) certificate);
                principal.setKeyOwner(owner);
            }
            certificate.setAttribute(ATTR_PRINCIPAL, principal);
        }
        return principal;
    }

    /**
     * Initialize/recreate the principals
     */
    protected void ensurePrincipalsAvailable() {
        // for each signer we use the currently loaded certificate
        List<IPrincipal> list = new ArrayList<>();
        List<PoolEntry<ISecurityApplication>> entries = getPool().getEntries();
        // Entries whose application is not an ISigner are skipped; for a signer, index 0 of its
        // certificate path is taken.
        for (PoolEntry<ISecurityApplication> entry : entries) {
            ISecurityApplication app = entry.getSecurityApplication();
            if (app instanceof ISigner) {
                IX509PublicKeyCertificate cert = ((ISigner) app)
                        .getCertificatePath()[0];
                IPrincipal principal = createPrincipal(cert, true);
                if (principal != null) {
                    list.add(principal);
                }
            }
        }
        // The list is rebuilt on every call, so an empty pool or one with no signers passes an
        // empty list.
        setPrincipals(list);
    }

    public GenericPool<ISecurityApplication> getPool() {
        return pool;
    }

    public IPoolListener getPoolListener() {
        return poolListener;
    }

    /**
     * The listener is handed to the pool only after the inherited initialization.
     */
    @Override
    protected void initBasic() throws Exception {
        super.initBasic();
        getPool().setPoolListener(getPoolListener());
    }

    protected NotificationBroadcasterSupport mbeanCreate() {
        return new JmxPoolDevice(this);
    }

    /**
     * Pool settings are kept in the "pool" child node, while the listener uses the device node
     * itself; the factory bean calls this right after it creates the device.
     */
    public void preferencesRestore() {
        IPreferences prefDevice = getPreferences();
        IPreferences prefPool = prefDevice.node("pool");
        getPool().preferencesRestore(prefPool);
        getPoolListener().preferencesRestore(prefDevice);
    }

    public void preferencesStore() {
        IPreferences prefDevice = getPreferences();
        IPreferences prefPool = prefDevice.node("pool");
        getPool().preferencesStore(prefPool);
        getPoolListener().preferencesStore(prefDevice);
        // Flushing writes both nodes to the store; a BackingStoreException is only logged, so
        // callers continue.
        try {
            prefDevice.flush();
        } catch (BackingStoreException e) {
            Log.warn("{} failed to store preferences ", this, e);
        }
    }

    /**
     * The notification listener is moved from the old pool to the new one, so only the current
     * pool drives notifications; passing null only detaches it.
     */
    protected void setPool(GenericPool<ISecurityApplication> pool) {
        if (this.pool != null) {
            this.pool.removeNotificationListener(EventType.ALWAYS,
                    poolNotificationListener);
        }
        this.pool = pool;
        if (this.pool != null) {
            pool.addNotificationListener(EventType.ALWAYS,
                    poolNotificationListener);
        }
    }

    /**
     * The listener is only stored here; initBasic gives it to the pool.
     */
    public void setPoolListener(IPoolListener poolListener) {
        this.poolListener = poolListener;
    }

}
