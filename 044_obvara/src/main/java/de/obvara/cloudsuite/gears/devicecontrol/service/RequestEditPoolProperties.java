package de.obvara.cloudsuite.gears.devicecontrol.service;

/**
 * The properties for a {@link IPool}
 */
public class RequestEditPoolProperties {
    /**
     * These are the two pool settings a client may change. They mirror autoStart and timeout in
     * DtoPool.
     */
    private boolean autoStart;

    /**
     * The timeout is a long like DtoPool's, with its unit left as the pool defines it.
     */
    private long timeout;

    public RequestEditPoolProperties() {
    }

    /**
     * @return the timeout
     */
    public long getTimeout() {
        return timeout;
    }

    /**
     * @return the autoStart
     */
    public boolean isAutoStart() {
        return autoStart;
    }

    /**
     * @param autoStart
     *            the autoStart to set
     */
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    /**
     * @param timeout
     *            the timeout to set
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

}
