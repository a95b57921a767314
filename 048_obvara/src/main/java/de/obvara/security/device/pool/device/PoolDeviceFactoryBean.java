package de.obvara.security.device.pool.device;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.common.CommonDeviceFactoryBean;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.device.pool.impl.GenericPool;
import de.obvara.security.device.pool.impl.IPoolListener;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;

/**
 * A factory bean to create a ready to use {@link PoolDevice}.
 * 
 */
public abstract class PoolDeviceFactoryBean extends CommonDeviceFactoryBean<PoolDevice> {
    /**
     * Accepts a ready bean, a class or a class name; null yields null and any other type is
     * rejected.
     */
    static public PoolDeviceFactoryBean createBuilder(Object optionValue) throws ObjectCreationException {
        if (optionValue == null) {
            return null;
        }
        if (optionValue instanceof PoolDeviceFactoryBean) {
            return (PoolDeviceFactoryBean) optionValue;
        } else if (optionValue instanceof Class<?>) {
            return (PoolDeviceFactoryBean) ObjectTools.createObject((Class<?>) optionValue,
                    PoolDeviceFactoryBean.class);
        } else if (optionValue instanceof String) {
            return ObjectTools.createObject((String) optionValue,
                    PoolDeviceFactoryBean.class, null);
        }
        throw new ObjectCreationException("cannot create PoolConfiguration from " + optionValue);
    }

    /**
     * Null args yields null; name is a path into args.
     */
    static public PoolDeviceFactoryBean getBuilder(IArgs args, String name) throws ObjectCreationException {
        if (args == null) {
            return null;
        }
        Object optionValue = ArgTools.getPath(args, name);
        return createBuilder(optionValue);
    }

    private boolean autostart;

    /**
     * -1 is the default for timeout and the limits below; its meaning is defined by GenericPool.
     */
    private long timeout = -1;

    private int notificationPercentage = 10;

    private long maxUptime = -1;

    private int maxUsageCount = -1;

    private int maxEntryCount = -1;

    private int maxActiveEntryCount = -1;

    /**
     * Default reporting flags passed unchanged to the pool.
     */
    private int reportingFlags = 2;

    private GenericPool pool;

    private IPoolListener<?> poolListener;

    private String typeDescription;

    protected CommonDeviceProvider createDeviceProvider() {
        return DeviceTools.lookupDeviceProvider(PoolDeviceProvider.class);
    }

    /**
     * The provider must exist before the pool is built, or no pool or listener is created.
     */
    @Override
    protected PoolDevice createInstance() throws Exception {
        CommonDeviceProvider provider = getDeviceProviderOrDefault();
        if (provider == null) {
            throw new ObjectCreationException(
                    "cannot create pool device '" + getId() + "', pool device provider missing");
        }

        // The pool is created before the listener because the listener receives the pool.
        pool = createPool();
        poolListener = createPoolListener(pool);
        IArgs args = Args.create();
        // The pool id becomes the device id, so device and pool share one identifier.
        args.put("id", pool.getId());
        args.put("pool", pool);
        args.put("poolListener", poolListener);
        PoolDevice device = (PoolDevice) provider.createInstance(args);
        // Stored preferences are applied after creation and may override the configured values.
        device.preferencesRestore();
        return device;
    }

    /**
     * Final so that every subclass pool receives the same configuration; subclasses vary only
     * createPoolObject.
     */
    protected final GenericPool createPool() throws ObjectCreationException {
        GenericPool pool = createPoolObject();
        pool.setId(getId());
        pool.setAutoStart(isAutostart());
        pool.setTimeout(getTimeout());
        pool.setNotificationPercentage(getNotificationPercentage());
        pool.setMaxUptimeMinutes(getMaxUptime());
        pool.setMaxUsageCount(getMaxUsageCount());
        pool.setMaxEntryCount(getMaxEntryCount());
        pool.setMaxActiveEntryCount(getMaxActiveEntryCount());
        pool.setReportingFlags(getReportingFlags());
        pool.setTypeDescription(getTypeDescription());
        return pool;
    }

    protected abstract IPoolListener createPoolListener(GenericPool pool) throws ObjectCreationException;

    /**
     * Return a {@link GenericPool} like object. The callable must not initialize
     * the pool or create pool entries with this point in life.
     * 
     * @return A {@link GenericPool}like object.
     */
    protected GenericPool<ISecurityApplication> createPoolObject() {
        return new GenericPool<ISecurityApplication>();
    }

    public int getMaxActiveEntryCount() {
        return maxActiveEntryCount;
    }

    public int getMaxEntryCount() {
        return maxEntryCount;
    }

    /**
     * See {@link #setMaxUptime(long)}.
     * 
     * @return See {@link #setMaxUptime(long)}.
     */
    public long getMaxUptime() {
        return maxUptime;
    }

    /**
     * See {@link #setMaxUsageCount(int)}.
     * 
     * @return See {@link #setMaxUsageCount(int)}.
     */
    public int getMaxUsageCount() {
        return maxUsageCount;
    }

    /**
     * See {@link GenericPool#getNotificationPercentage()}. The pool
     * configuration is initialized with 10.
     * 
     * @return See {@link GenericPool#getNotificationPercentage()}.
     */
    public int getNotificationPercentage() {
        return notificationPercentage;
    }

    public Class<?> getObjectType() {
        return PoolDevice.class;
    }

    protected GenericPool getPool() {
        return pool;
    }

    protected IPoolListener<?> getPoolListener() {
        return poolListener;
    }

    /**
     * See {@link GenericPool#getReportingFlags()}.
     * 
     * @return See {@link GenericPool#getReportingFlags()}.
     */
    public int getReportingFlags() {
        return reportingFlags;
    }

    public long getTimeout() {
        return timeout;
    }

    public String getTypeDescription() {
        return typeDescription;
    }

    /**
     * See {@link GenericPool#isAutoStart()}.
     * 
     * @return See {@link GenericPool#isAutoStart()}.
     */
    public boolean isAutostart() {
        return autostart;
    }

    /**
     * See {@link GenericPool#setAutoStart(boolean)}.
     * 
     * @param autostart
     *            See {@link GenericPool#setAutoStart(boolean)}.
     */
    public void setAutostart(boolean autostart) {
        this.autostart = autostart;
    }

    /**
     * See {@link GenericPool#setMaxActiveEntryCount(int)}.
     * 
     * @param maxActiveEntryCount
     *            See {@link GenericPool#setMaxActiveEntryCount(int)}.
     */
    public void setMaxActiveEntryCount(int maxActiveEntryCount) {
        this.maxActiveEntryCount = maxActiveEntryCount;
    }

    /**
     * See {@link GenericPool#setMaxEntryCount(int)}.
     * 
     * @param maxPoolSize
     *            See {@link GenericPool#setMaxEntryCount(int)}.
     */
    public void setMaxEntryCount(int maxPoolSize) {
        this.maxEntryCount = maxPoolSize;
    }

    /**
     * See {@link GenericPool#setMaxUptimeMinutes(long)}.
     * 
     * @param maxUptime
     *            See {@link GenericPool#setMaxUptimeMinutes(long)}.
     */
    public void setMaxUptime(long maxUptime) {
        this.maxUptime = maxUptime;
    }

    /**
     * See {@link GenericPool#setMaxUsageCount(int)}.
     * 
     * @param maxUsageCount
     *            See {@link GenericPool#setMaxUsageCount(int)}.
     */
    public void setMaxUsageCount(int maxUsageCount) {
        this.maxUsageCount = maxUsageCount;
    }

    /**
     * See {@link GenericPool#setNotificationPercentage(int)}.
     * 
     * @param notificationPercentage
     *            See {@link GenericPool#setNotificationPercentage(int)}
     */
    public void setNotificationPercentage(int notificationPercentage) {
        this.notificationPercentage = notificationPercentage;
    }

    /**
     * See {@link GenericPool#setReportingFlags(int)}.
     * 
     * @param reportingFlags
     *            See {@link GenericPool#setReportingFlags(int)}.
     */
    public void setReportingFlags(int reportingFlags) {
        this.reportingFlags = reportingFlags;
    }

    /**
     * See {@link GenericPool#setTimeout(long)}.
     * 
     * @param timeout
     *            See {@link GenericPool#setTimeout(long)}.
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * A description of the contained pool entry's type.
     */
    public void setTypeDescription(String typeDescription) {
        this.typeDescription = typeDescription;
    }
}
