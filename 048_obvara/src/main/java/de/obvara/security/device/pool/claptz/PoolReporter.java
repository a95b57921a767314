/*
 * Builds an added or removed message for a pool, labelled through a presentation adapter created
 * with the pool's id, and hands it to reportMessage, which does nothing here. Pools passed in must
 * also implement IIdentifiable, or the cast throws ClassCastException.
 */
package de.obvara.security.device.pool.claptz;

import de.obvara.security.device.pool.impl.CommonPool;
import de.obvara.tools.component.IIdentifiable;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.presentation.PresentationAdapter;

public class PoolReporter {

  private static final IMessageBundle Msg = PACKAGE.Messages;

  public void registerPool(CommonPool pool) {
    IPresentationSupport ps = PresentationAdapter.create(pool,
        ((IIdentifiable) pool).getId());
    reportMessage(Msg.getString("PoolReporter.report.title"), //$NON-NLS-1$
        Msg.getString("PoolReporter.reportPoolAdded", //$NON-NLS-1$
            new Object[] { ps.getLabel() }),
        0);
  }

  /**
   * Empty, so the built messages are discarded.
   */
  public void reportMessage(String title, String message, int style) {
  }

  /**
   * Only removal is synchronized; registerPool is not.
   */
  public synchronized void unregisterPool(CommonPool pool) {
    IPresentationSupport ps = PresentationAdapter.create(pool,
        ((IIdentifiable) pool).getId());
    reportMessage(Msg.getString("PoolReporter.report.title"), //$NON-NLS-1$
        Msg.getString("PoolReporter.reportPoolRemoved", //$NON-NLS-1$
            new Object[] { ps.getLabel() }),
        0);
  }

}
