/*
 * Base factory for pooled security applications on a PoolDevice that reads the checkout timeout
 * from the arguments.
 */
package de.obvara.security.device.pool.app;

import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.device.pool.device.PoolDevice;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

public abstract class PoolSecurityApplicationFactory<T extends CommonSecurityApplication>
    extends CommonSecurityApplicationFactory<PoolDevice, T> {

  protected PoolSecurityApplicationFactory() {
    super();
  }

  protected long getTimeout(IArgs args) {
    // Gives -1 when no "timeout" argument is set; the int result is widened to long.
    return ArgTools.getInt(args, "timeout", -1); //$NON-NLS-1$
  }

}
