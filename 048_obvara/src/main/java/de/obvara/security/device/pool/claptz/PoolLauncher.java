/*
 * Lifecycle component that starts the pools of all pool devices when the container starts and
 * stops them when it stops. start sets the started flag under the lock and runs the pool startup
 * on the shared executor, so it returns before the pools are running. stop clears the flag and
 * stops every pool on the calling thread. A failure on one device is reported and the loop moves
 * on to the next.
 */
package de.obvara.security.device.pool.claptz;

import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.pool.device.PoolDevice;
import de.obvara.security.device.pool.device.PoolDeviceProvider;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.concurrent.ExecutorEnvironment;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@BeanComponent(role = "container.lifecycle")
public class PoolLauncher implements IStartStop {

  private static final Logger Log = LoggerFactory
      .getLogger(PoolLauncher.class);

  private static final IMessageBundle Msg = PACKAGE.Messages;

  /**
   * Guards only the started flag; the start and stop work runs outside the lock.
   */
  private Object lock = new Object();

  private boolean started = false;

  protected void basicStart() {
    for (PoolDeviceProvider provider : DeviceTools
        .lookupDeviceProviders(PoolDeviceProvider.class)) {
      for (PoolDevice device : provider) {
        // Only auto-start pools are started, while basicStop stops every pool.
        if (device.getPool().isAutoStart()) {
          try {
            device.getPool().start();
          } catch (Exception e) {
            Reporter.get().reportError(
                Msg.getString("PoolLauncher.reporter.title"), //$NON-NLS-1$
                Msg.getString("PoolLauncher.errorFailedStarting", //$NON-NLS-1$
                    new Object[] { device.getId() }), e,
                0);
          }
        }
      }
    }
  }

  protected void basicStop() {
    for (PoolDeviceProvider provider : DeviceTools
        .lookupDeviceProviders(PoolDeviceProvider.class)) {
      for (PoolDevice device : provider) {
        try {
          device.getPool().stop();
        } catch (Exception e) {
          Reporter.get().reportError(
              Msg.getString("PoolLauncher.reporter.title"), //$NON-NLS-1$
              Msg.getString("PoolLauncher.errorFailedStopping", //$NON-NLS-1$
                  new Object[] { device.getId() }), e, 0);
        }
      }
    }
  }

  public boolean isStarted() {
    return started;
  }

  public void start() {
    synchronized (lock) {
      // Repeated start calls are ignored until stop clears the flag.
      if (started) {
        return;
      }
      started = true;
    }
    Log.debug("signature pool launcher starting"); //$NON-NLS-1$
    // Startup runs asynchronously, so isStarted already returns true while pools may still be
    // starting.
    ExecutorEnvironment.get().getService().execute(new Runnable() {

      @Override
      public void run() {
        basicStart();
        Log.debug("signature pool launcher started"); //$NON-NLS-1$
      }
    });
  }

  public void stop() {
    synchronized (lock) {
      if (!started) {
        return;
      }
      started = false;
    }
    Log.debug("signature pool launcher stopping"); //$NON-NLS-1$
    // Runs synchronously, so stop returns only after a stop was tried on every pool.
    basicStop();
    Log.debug("signature pool launcher stopped"); //$NON-NLS-1$
  }

  public boolean stopRequested(Set visited) {
    // Agrees to every stop request, whatever the visited set holds.
    return true;
  }

}
