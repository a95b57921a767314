/*
 * Creates PoolSigner instances by checking an entry out of the device's pool, first starting the
 * pool when it is not started and set to auto-start. Every checkout failure leaves as an
 * ObjectCreationException that keeps the original exception as its cause.
 */
package de.obvara.security.device.pool.app;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.pool.impl.CommonPool;
import de.obvara.security.device.pool.impl.PoolEntry;
import de.obvara.security.device.pool.impl.PoolResourceNotAvailable;
import de.obvara.security.device.pool.impl.PoolStopped;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.CommonMessages;
import de.obvara.tools.reflect.ObjectCreationException;

public class PoolSignerFactory extends PoolSecurityApplicationFactory<PoolSigner> {

  @Override
  protected PoolSigner basicCreateApp(IArgs args)
      throws ObjectCreationException {
    CommonPool pool = getDevice(args).getPool();
    if (!pool.isStarted() && pool.isAutoStart()) {
      pool.start();
    }
    try {
      // Passes the timeout from the "timeout" argument, or -1 when it is absent.
      PoolEntry<ISigner> entry = pool.checkout(getTimeout(args));
      return new PoolSigner<>(getDevice(args), entry);
    } catch (ObjectCreationException e) {
      // Already the declared type, so it is rethrown unchanged instead of reaching the generic
      // handler below.
      throw e;
    } catch (PoolResourceNotAvailable e) {
      throw new ObjectCreationException(e.getMessage(), e);
    } catch (PoolStopped e) {
      throw new ObjectCreationException(e.getMessage(), e);
    } catch (Exception e) {
      // Any other exception gets the generic internal-error message, with the exception kept as
      // cause.
      String msg = CommonMessages.INTERNAL_ERROR.getString();
      throw new ObjectCreationException(msg, e);
    }
  }

  protected String getArgNamePassword() {
    return "signerPassword"; //$NON-NLS-1$
  }

  public Class<PoolSigner> getResultType() {
    return PoolSigner.class;
  }

}
