/*
 * Takes a one-time snapshot of a CommonPool's sizes, usage limits, pending count, state,
 * auto-start flag and timeout. create reads each pool getter once, in order. Later changes to the
 * pool are not reflected.
 */
package de.obvara.cloudsuite.gears.devicecontrol.service;

import de.obvara.security.device.pool.impl.CommonPool;

public class DtoPool {

    /**
     * Returns null for a null pool. It accepts any type argument, which matches DtoDevice passing
     * a raw CommonPool cast.
     */
    public static DtoPool create(CommonPool<?> pool) {
        if (pool == null) {
            return null;
        }
        DtoPool result = new DtoPool();
        result.setEntryCount(pool.getEntryCount());
        result.setMaxEntryCount(pool.getMaxEntryCount());
        result.setActiveEntryCount(pool.getActiveEntryCount());
        result.setMaxActiveEntryCount(pool.getMaxActiveEntryCount());
        // The pool reports uptime in minutes through getMaxUptimeMinutes, and the value is copied
        // without conversion.
        result.setMaxUptime(pool.getMaxUptimeMinutes());
        result.setMaxUsageCount(pool.getMaxUsageCount());
        result.setPending(pool.getPending());
        // The state is the string the pool reports, copied as is.
        result.setState(pool.getState());
        result.setAutoStart(pool.isAutoStart());
        // The timeout is copied as a long with no unit conversion.
        result.setTimeout(pool.getTimeout());
        return result;
    }

    /**
     * Current number of entries, filled from getEntryCount; setEntryCount names its parameter
     * size.
     */
    private int entryCount;

    private int maxEntryCount;

    /**
     * Number of entries in active use, filled from getActiveEntryCount.
     */
    private int activeEntryCount;

    private int maxActiveEntryCount;

    private int maxUptime; // minutes

    /**
     * Upper bound on uses per entry, copied from getMaxUsageCount.
     */
    private int maxUsageCount;

    private int pending;

    private boolean autoStart;

    private String state;

    /**
     * The long type matches RequestEditPoolProperties.timeout, so an edited timeout carries over
     * without narrowing.
     */
    private long timeout;

    public DtoPool() {
    }

    public int getActiveEntryCount() {
        return activeEntryCount;
    }

    public int getEntryCount() {
        return entryCount;
    }

    public int getMaxActiveEntryCount() {
        return maxActiveEntryCount;
    }

    public int getMaxEntryCount() {
        return maxEntryCount;
    }

    public int getMaxUptime() {
        return maxUptime;
    }

    public int getMaxUsageCount() {
        return maxUsageCount;
    }

    public int getPending() {
        return pending;
    }

    public String getState() {
        return state;
    }

    public long getTimeout() {
        return timeout;
    }

    /**
     * @return the autoStart
     */
    public boolean isAutoStart() {
        return autoStart;
    }

    public void setActiveEntryCount(int active) {
        this.activeEntryCount = active;
    }

    /**
     * @param autoStart
     *            the autoStart to set
     */
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setEntryCount(int size) {
        this.entryCount = size;
    }

    public void setMaxActiveEntryCount(int maxActive) {
        this.maxActiveEntryCount = maxActive;
    }

    public void setMaxEntryCount(int maxSize) {
        this.maxEntryCount = maxSize;
    }

    public void setMaxUptime(int maxUptime) {
        this.maxUptime = maxUptime;
    }

    public void setMaxUsageCount(int maxUsageCount) {
        this.maxUsageCount = maxUsageCount;
    }

    public void setPending(int pending) {
        this.pending = pending;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

}
