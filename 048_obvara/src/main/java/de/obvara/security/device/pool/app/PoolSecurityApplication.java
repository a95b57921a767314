/*
 * Wraps a security application checked out of a pool, so callers use the pool entry's application
 * through the common security-application lifecycle. Disposing resets the wrapped application and
 * then releases the entry back to the pool, while a reset only resets it. Evaluation and license
 * lookup are passed on only when the wrapped application supports them. The disposed and valid
 * states combine this wrapper's own state with that of the wrapped application or the entry.
 */
package de.obvara.security.device.pool.app;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.pool.impl.PoolEntry;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.ILicenseAccountSupport;

/**
 * A pooled application backed by a dedicated
 * {@link ISecurityApplication} instance.
 * 
 * @param <T>
 *          The backed {@link ISecurityApplication} type.
 */
public abstract class PoolSecurityApplication<T extends ISecurityApplication>
    extends CommonSecurityApplication {

  private final PoolEntry<T> poolEntry;

  protected PoolSecurityApplication(CommonDevice device, PoolEntry<T> entry) {
    super(device);
    this.poolEntry = entry;
  }

  @Override
  protected void basicDispose() {
    super.basicDispose();
    // Order matters: the wrapped application is reset while this wrapper still holds the entry,
    // and only then is the entry released.
    getPoolEntry().getSecurityApplication().reset();
    getPoolEntry().release();
  }

  @Override
  protected void basicReset() {
    super.basicReset();
    getPoolEntry().getSecurityApplication().reset();
  }

  public Object evaluate(String expression, IArgs args)
      throws EvaluationException {
    if (getWrapped() instanceof IStringEvaluator) {
      return ((IStringEvaluator) getWrapped()).evaluate(expression, args);
    }
    // Throws rather than returning null when the wrapped application cannot evaluate strings.
    throw new EvaluationException("can't evaluate '" + expression + "'"); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public String getLabel() {
    if (basicIsDisposed()) {
      // After disposal the label is prefixed, e.g. entry label "A" becomes "disposed A".
      return "disposed " + getPoolEntry().getLabel(); //$NON-NLS-1$
    }
    return getPoolEntry().getLabel();
  }

  public ILicenseAccount getLicenseAccount() {
    if (getWrapped() instanceof ILicenseAccountSupport) {
      return ((ILicenseAccountSupport) getWrapped()).getLicenseAccount();
    }
    // Null means the wrapped application has no license account support.
    return null;
  }

  protected PoolEntry<T> getPoolEntry() {
    return poolEntry;
  }

  public T getWrapped() {
    return getPoolEntry().getSecurityApplication();
  }

  @Override
  public boolean isDisposed() {
    // Counts as disposed if either this wrapper or the pooled application was disposed.
    return super.isDisposed() || getWrapped().isDisposed();
  }

  @Override
  public boolean isValid() {
    // Valid only while both this wrapper and its pool entry report valid.
    return super.isValid() && getPoolEntry().isValid();
  }
}
