/*
 * Signs data with a private key held on a PKCS#11 token that is reached through a PKCS11Device's
 * slot. basicAuthenticate opens a read-only session and logs the user in when the device is not
 * yet authenticated. It then picks a certificate and looks up the matching key. basicSign signs in
 * a fresh session of its own, and basicDeauthenticate logs out and closes the kept session.
 * Authentication must run before deauthentication, because deauthentication reads the session
 * field without a null check.
 */
package de.obvara.security.device.pkcs11.signing;

import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonSigner;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.pkcs11.device.PKCS11Device;
import de.obvara.security.pkcs11.PKCS11Exception;
import de.obvara.security.pkcs11.PKCS11Session;
import de.obvara.security.pkcs11.PKCS11Slot;
import de.obvara.security.pkcs11.PKCS11Token;
import de.obvara.tools.activity.IPrompter;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.KnownReason;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.objects.PrivateKey;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class PKCS11Signer extends CommonSigner {

  static final private IMessageBundle Msg = PACKAGE.Messages;

  static final private ILogger Log = PACKAGE.Log;

  /**
   * PKCS#11 specifies an obscene number of algorithms. This is a useful subset of candidate algorithms.
   */
  public static final Collection<String> SUPPORTED_DIGEST_ALGORITHMS = Arrays.asList("SHA1", "SHA256", "SHA384",
      "SHA512");

  public static final String ARG_SIGNER_STORE = "signerStore";

  private String label;

  /**
   * Session opened by basicAuthenticate and closed by basicDeauthenticate; basicSign does not use
   * it and opens its own instead.
   */
  private PKCS11Session session;

  /**
   * Private key looked up for the certificate during authentication; it stays null when no
   * certificate is known, which makes basicSign sign by certificate or with the session's default
   * instead.
   */
  private PrivateKey key;

  // Is the signer code responsible for logging out from the device?
  private boolean loggedIn;

  /**
   * A null certificate leaves the certificate path unset, so basicAuthenticate later takes the
   * first X.509 certificate found on the token.
   */
  public PKCS11Signer(
      PKCS11Device device,
      IX509PublicKeyCertificate certificate) {
    super(device);
    if (certificate != null) {
      setCertificatePath(new IX509PublicKeyCertificate[] { certificate });
    }
  }

  @Override
  protected void basicAuthenticate() throws SecurityApplicationException {
    Log.trace("enter PKCS11Signer.basicAuthenticate");
    super.basicAuthenticate();
    try {
      session = openSession();
      if (!getDevice().isAuthenticated()) {
        // loginDone lets the finally block close the freshly opened session only when basicLogin
        // threw, without catching the exception, so the original failure still reaches the caller.
        boolean loginDone = false;
        try {
          basicLogin();
          loginDone = true;
        } finally {
          if (!loginDone) {
            try {
              session.close();
            } catch (PKCS11Exception ce) {
              Log.log(Level.WARN, "Could not close session: " + ce.getMessage(), ce);
            }
          }
        }
        // Set only when this signer did the login, so basicDeauthenticate logs out only a login it
        // made; a device that was already authenticated is left logged in.
        loggedIn = true;
      }

      // With no certificate given, the first certificate listed on the token is used; an empty
      // list leaves both certificate and key null.
      if (getCertificate() == null) {
        List list = session.listX509Certificates();
        if (list.size() > 0) {
          setCertificatePath(new IX509PublicKeyCertificate[] { (IX509PublicKeyCertificate) list.get(0) });
        }
      }
      if (getCertificate() != null) {
        key = session.lookupKey(getCertificate());
      }
    } catch (PKCS11Exception | TokenException e) {
      throw new SecurityApplicationException(Msg
          .getString("PKCS11Signer.ErrorSecurityException", e
              .getLocalizedMessage()), e);
    }

    Log.trace("exit PKCS11Signer.basicAuthenticate");
  }

  @Override
  protected void basicDeauthenticate() throws SecurityApplicationException {
    Log.trace("PKCS11Signer.basicDeauthenticate");
    // A signer whose session is already closed skips logout and close, but still clears its state
    // and runs the superclass deauthentication.
    if (session.isClosed()) {
      Log.trace("Session already closed.");
      key = null;
      loggedIn = false;
      super.basicDeauthenticate();
      return;
    }
    // When logout fails, key and loggedIn keep their values, but the session is still closed
    // below.
    if (loggedIn)
      try {
        basicLogout();
        key = null;
        loggedIn = false;
      } catch (PKCS11Exception e) {
        Log.log(Level.WARN, "Could not log out: " + e.getMessage(), e);
      }
    try {
      session.close();
    } catch (PKCS11Exception e) {
      Log.log(Level.WARN, "Could not close session: " + e.getMessage(), e);
    }
    super.basicDeauthenticate();
    Log.trace("PKCS11Signer.basicDeauthenticate");
  }

  @Override
  protected void basicDispose() {
    super.basicDispose();
    // Deauthenticates only if a session was opened; a SecurityApplicationException from it is
    // ignored, so disposal still drops the session.
    if (session != null) {
      try {
        deauthenticate();
      } catch (SecurityApplicationException e) {
      }
      session = null;
    }
  }

  protected void basicLogin() throws TokenException, AuthenticationFailed,
      AuthenticationCanceled, PKCS11Exception {
    try {
      Secret thePin = null;
      // A token with a protected authentication path takes the PIN on its own reader, so thePin
      // stays null and is passed to loginUser as null.
      if (!session.getToken().isProtectedAuthenticationPath()) {
        thePin = getAuthenticationPin();
        if (CryptoTools.isEmpty(thePin)) {
          if (getPasswordProvider() == null) {
            throw new AuthenticationFailed(Msg
                .getString("PKCS11Signer.ErrorPasswordMissing"),
                new KnownReason());
          }
          // A prompting provider gets a title and the expanded prompt before it is asked, and its
          // message is cleared afterwards so a later prompt does not reuse it.
          if (getPasswordProvider() instanceof IPrompter) {
            IMessage message = Msg
                .getMessage("PKCS11Signer.passwordProvider.title");
            ((IPrompter) getPasswordProvider()).setTitle(message);
            IMessage message1 = MessageTools.createMessage("",
                getAuthenticationPromptExpanded());
            ((IPrompter) getPasswordProvider()).setMessage(message1);
          }
          thePin = getPasswordProvider().getPassword();
          if (getPasswordProvider() instanceof IPrompter) {
            ((IPrompter) getPasswordProvider()).setMessage(null);
          }
          // An empty answer from the provider counts as the user canceling, while a missing
          // provider counts as an authentication failure.
          if (CryptoTools.isEmpty(thePin)) {
            throw new AuthenticationCanceled(Msg
                .getString("PKCS11Signer.ErrorCanceled"),
                new KnownReason());
          }
        }
      }
      session.loginUser(new ConstantPasswordProvider(thePin));
    } catch (PKCS11Exception e) {
      // Any partial login is undone before the error is mapped; errors from this logout are
      // ignored so the caller sees the original exception.
      try {
        session.logout();
      } catch (PKCS11Exception ce) {
      }
      // 160 (0xA0) is CKR_PIN_INCORRECT
      if (e.getErrorCode() == 160L) {
        throw new AuthenticationFailed(Msg
            .getString("PKCS11Signer.ErrorWrongPassword"), new KnownReason());
      }
      throw e;
    }
  }

  protected void basicLogout() throws PKCS11Exception {
    if (session.isLoggedIn()) {
      Log.trace("Logging out.");
      session.logout();
    } else {
      Log.trace("Not logged in.");
    }
  }

  protected byte[] basicSign(
      byte[] data) throws SecurityApplicationException {
    Log.trace("enter PKCS11Signer.basicSign");
    // This local variable shadows the field: each signature uses a session opened here and closed
    // in finally, separate from the one kept from authentication.
    PKCS11Session session = null;
    try {
      session = openSession();
      byte[] sb = null;

      IX509PublicKeyCertificate certificate = getCertificate();

      // Key choice runs from most to least specific: the cached key, else the key matching the
      // certificate, else whatever the session signs with by default.
      if (key == null) {
        if (certificate == null) {
          // we have no certificate or key (doesn't make sense anyway)
          sb = session.sign(data);
        } else {
          // sign with the key belonging to the certificate
          sb = (session.sign(data, getCertificate()));
        }
      } else {
        sb = session.sign(data, key);
      }
      Log.trace("exit PKCS11Signer.basicSign");
      return sb;
    } catch (Exception e) {
      throw new SecurityApplicationException(e.getLocalizedMessage(), e);
    } finally {
      if (session != null) {
        try {
          session.close();
        } catch (PKCS11Exception e) {
          Log.log(Level.WARN, e.getMessage(), e);
        }
      }
    }
  }

  protected IPrincipal createPrincipal(IX509PublicKeyCertificate certificate) {
    return getDevice().createPrincipal(certificate);
  }

  public AlgorithmParameterSpec getAlgorithmParameterSpec() {
    return null;
  }

  public int getApproximatedContainerSize() {
    // Fixed estimate of 16 * 1024 = 16384.
    return 16 * 1024;
  }

  protected String getAuthenticationPromptDefault() {
    return Msg.getString("PKCS11Signer.passwordProvider.message",
        getSignerLabel());
  }

  @Override
  public PKCS11Device getDevice() {
    return (PKCS11Device) super.getDevice();
  }

  public String getEncryptionAlgorithmName() {
    return "RSA";
  }

  public String getLabel() {
    // Built on the first call and cached, so a certificate set afterwards does not change the
    // label.
    if (label == null) {
      StringBuilder sb = new StringBuilder();
      sb.append(CertificateTools.getSubjectLabel(getCertificate()));
      sb.append(" @ Slot ");
      label = Msg.getString("PKCS11Signer.label", sb.toString());
    }
    return label;
  }

  protected String getSignerLabel() {
    if (getCertificate() != null) {
      return CertificateTools.getSubjectLabel(getCertificate());
    }
    IX509PublicKeyCertificate signerCertificate = getCertificate();
    if (signerCertificate == null) {
      return "???";
    }
    return CertificateTools.getSubjectLabel(signerCertificate);
  }

  protected PKCS11Slot getSlot() {
    return getDevice().getSlot();
  }

  public Collection<String> getSupportedHashAlgorithmNames() {
    return SUPPORTED_DIGEST_ALGORITHMS;
  }

  public boolean isBasic() {
    return true;
  }

  protected PKCS11Session openSession() throws PKCS11Exception {
    Log.trace("enter PKCS11Signer.openSession");
    PKCS11Token token = getSlot().getToken();
    // A slot without a token fails here with a PKCS11Exception instead of returning null;
    // otherwise each call opens a new read-only session that the caller must close.
    if (token == null) {
      throw new PKCS11Exception("token not present");
    }
    PKCS11Session session = token.openROSession();
    Log.trace("exit PKCS11Signer.openSession");
    return session;
  }
}
