/*
 * Signer that forwards signing calls and settings to the ISigner held by its pool entry. Before
 * signing, sign refuses a disposed wrapper, checks access on the pool device and checks the entry,
 * and it returns a failed conversation with a RetryException when the entry check fails. A failure
 * of the wrapped signing becomes a RetryException and raises the entry's retry counter, unless the
 * unwrapped cause is an AuthorizationException, which is rethrown. The staged calls signBegin,
 * signPrepare, signCommit and signAbort are forwarded unchanged.
 */
package de.obvara.security.device.pool.app;

import de.obvara.aaa.authorization.api.AuthorizationException;
import de.obvara.security.app.RetryException;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.SignerTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.pool.device.PoolDevice;
import de.obvara.security.device.pool.impl.PoolEntry;
import de.obvara.security.method.common.signature.SignatureOptions;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.ISignatureDataList;
import de.obvara.security.signature.common.IToBeSignedData;
import de.obvara.security.signature.etsi.api.SignatureFormat;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.exception.ExceptionTools;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PoolSigner<T extends ISigner> extends PoolSecurityApplication<T>
    implements ISigner {

  private static final Logger Log = LoggerFactory.getLogger(PoolSigner.class);

  public PoolSigner(PoolDevice device, PoolEntry<T> entry) {
    super(device, entry);
  }

  @Override
  public void buildCertificatePath() {
    ((ISigner) getWrapped()).buildCertificatePath();
  }

  @Override
  public AlgorithmParameterSpec getAlgorithmParameterSpec() {
    return ((ISigner) getWrapped()).getAlgorithmParameterSpec();
  }

  @Override
  public int getApproximatedContainerSize() {
    return ((ISigner) getWrapped()).getApproximatedContainerSize();
  }

  @Override
  public IX509PublicKeyCertificate[] getCertificatePath() {
    return ((ISigner) getWrapped()).getCertificatePath();
  }

  @Override
  public PoolDevice getDevice() {
    // The cast holds because the constructor only accepts a PoolDevice.
    return (PoolDevice) super.getDevice();
  }

  @Override
  public String getEncryptionAlgorithmName() {
    return ((ISigner) getWrapped()).getEncryptionAlgorithmName();
  }

  @Override
  public String getHashAlgorithmName() {
    return ((ISigner) getWrapped()).getHashAlgorithmName();
  }

  @Override
  public String getPreferredHashAlgorithmName() {
    return ((ISigner) getWrapped()).getPreferredHashAlgorithmName();
  }

  public IPrincipal getPrincipal() {
    // Uses element 0 of the certificate path; an empty path throws ArrayIndexOutOfBoundsException
    // and a null path a NullPointerException.
    IX509PublicKeyCertificate cert = getPoolEntry().getSecurityApplication()
        .getCertificatePath()[0];
    return getDevice().createPrincipal(cert);
  }

  protected String getPublishCodePrefix() {
    return "sign"; //$NON-NLS-1$
  }

  @Override
  public SignatureFormat getSignatureFormat() {
    return ((ISigner) getWrapped()).getSignatureFormat();
  }

  @Override
  public Collection<String> getSupportedHashAlgorithmNames() {
    return ((ISigner) getWrapped()).getSupportedHashAlgorithmNames();
  }

  @Override
  public boolean isBasic() {
    return ((ISigner) getWrapped()).isBasic();
  }

  /**
   * Decides after a failed sign whether the pool should retry: every failure except
   * AuthorizationException counts as retryable.
   */
  protected boolean isRetry(Throwable t) {
    if (t instanceof AuthorizationException) {
      // we have no chance to sign no matter how often we repeat
      return false;
    } else {
      return true;
    }
  }

  @Override
  public void setHashAlgorithmName(String name)
      throws SecurityApplicationException {
    ((ISigner) getWrapped()).setHashAlgorithmName(name);
  }

  @Override
  public void setSignatureFormat(SignatureFormat family) {
    ((ISigner) getWrapped()).setSignatureFormat(family);
  }

  @Override
  public void setSignatureOptions(SignatureOptions options) {
    ((ISigner) getWrapped()).setSignatureOptions(options);
  }

  @Override
  public IConversation<ISignatureData> sign(IToBeSignedData data) {
    // A disposed wrapper fails at once, without touching the pool entry or the wrapped signer.
    if (basicIsDisposed()) {
      return Conversation
          .failed(new SecurityApplicationException("disposed")); //$NON-NLS-1$
    }
    // Runs before the entry check, so access is checked even when the entry would fail.
    SignerTools.checkAccess(getDevice());
    // A failing entry check yields a RetryException, the same kind the failure handler below
    // produces, so callers see both cases alike.
    if (!getPoolEntry().check()) {
      return Conversation.failed(new RetryException());
    }

    IConversation<ISignatureData> conversation = ((ISigner) getWrapped())
        .sign(data);
    conversation = conversation.exceptionally(ex -> {
      // The failure is unwrapped first, so an AuthorizationException wrapped in another exception
      // is still recognised as not retryable.
      Throwable unwrapped = ExceptionTools.unwrap(ex);
      if (isRetry(unwrapped)) {
        Log.debug("pooled signer exception, ignore and retry {}", //$NON-NLS-1$
            ExceptionTools.getMessage(unwrapped));
        // The counter is raised before throwing, so every retryable failure is counted.
        getPoolEntry().incRetriesOnExceptionCount();
        // allows the pool to handle this exception and to retry
        // transparently
        throw new RetryException(unwrapped);
      } else {
        // Causes that are not retryable are rethrown as they are rather than wrapped in
        // RetryException.
        throw Conversation.rethrowable(unwrapped);
      }
    });
    // Returns the conversation with the failure mapping attached, not the wrapped signer's
    // original one.
    return conversation;
  }

  @Override
  public IConversation<Void> signAbort() {
    // The staged signing calls skip the disposal, access and entry checks and the retry mapping
    // that sign applies.
    return ((ISigner) getWrapped()).signAbort();
  }

  @Override
  public IConversation<Void> signBegin() {
    return ((ISigner) getWrapped()).signBegin();
  }

  @Override
  public IConversation<ISignatureDataList> signCommit() {
    return ((ISigner) getWrapped()).signCommit();
  }

  @Override
  public IConversation<Void> signPrepare() {
    return ((ISigner) getWrapped()).signPrepare();
  }
}
