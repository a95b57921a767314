package de.obvara.security.app.ssl;

import de.obvara.security.app.validation.ValidationTools;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.IX509Principal;
import de.obvara.security.jca.device.DevicePrivateKey;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.streaming.StreamingTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import javax.net.ssl.SNIServerName;
import javax.net.ssl.X509KeyManager;

/**
 * Access keys and certificates on a device for SSL client/server contexts.
 *
 * <p>
 *   Implementation notes:
 * </p>
 * <p>
 *   If multiple aliases match the parameters, only the first is returned.
 * </p>
 * <p>
 *   If any protocol specific instructions are included they should be disregarded.
 *   In particular, protocol names generally do not affect X509KeyManager choices.
 * </p>
 * <p>
 *   {@link javax.net.ssl.X509KeyManager} is used by {@link javax.net.ssl.SSLSocket}s.
 *   Calls for it are generally made during the socket's
 *   (initial) handshake, which may require choosing and providing certificates
 *   for client or server authentication, depending on the mode and
 *   other relevant socket parameters.
 * </p>
 */
public class DeviceKeyManager implements X509KeyManager {

  /**
   * The check types are passed around but the shown filtering never calls their check method.
   */
  private static final CheckType CHECK_TYPE_CLIENT = new CheckTypeClient();
  private static final CheckType CHECK_TYPE_SERVER = new CheckTypeServer();

  private static final ILogger Log = PACKAGE.Log;

  private final IDevice<?> device;

  /**
   * Mutable and exposed directly through the getter and setter, so callers can edit the live list.
   */
  private List<String> unsupportedKeyTypes = new ArrayList<>();

  private Secret password;

  /**
   * Create a new key manager.
   * @param device
   * @return
   * @throws GeneralSecurityException
   * @throws IOException
   */
  public static DeviceKeyManager create(IDevice<?> device) throws GeneralSecurityException, IOException {
    return new DeviceKeyManager(device);
  }
  
  private DeviceKeyManager(IDevice device) {
    super();
    this.device = device;
  }

  /**
   * Adds an unsupportedKeyType.
   * @param keyType The unsupported keyType.
   */
  public void addUnsupportedKeyType(String keyType) {
    this.unsupportedKeyTypes.add(keyType);
  }


  @Override
  public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
    // Returns the first matching principal id in device order, or null if none match.
    List<String> bcKeyType = createKeyTypes(keyType);

    return getKeyOwnerIds(bcKeyType, issuers, CHECK_TYPE_CLIENT).findFirst().orElse(null);
  }

  @Override
  public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
    List<String> bcKeyType = createKeyTypes(keyType);
    return getKeyOwnerIds(bcKeyType, issuers, CHECK_TYPE_SERVER).findFirst().orElse(null);
  }


  /**
   * Create a list of acceptable keyTypes filtered with unsupportedKeyTypes.
   * @param keyType The keyTypes to filter
   * @return The resulting list.
   */
  @SuppressWarnings("rawtypes")
  protected ArrayList createKeyTypes(String... keyType) {
    // Null, empty or null-first input yields null, which getKeyOwnerIds treats as no match.
    if (keyType == null || keyType.length == 0 || keyType[0] == null) {
      return null;
    }
    ArrayList bcKeyType = new ArrayList<>(Arrays.asList(keyType));
    // Removes every occurrence of each unsupported type, e.g. ["RSA","EC"] minus ["EC"] gives
    // ["RSA"].
    bcKeyType.removeAll(unsupportedKeyTypes);
    return bcKeyType;
  }

  @Override
  public X509Certificate[] getCertificateChain(String alias) {
    Optional<IX509Principal> principal = getPrincipal(alias);
    if (principal.isPresent()) {
      IX509PublicKeyCertificate pubCert = principal.get().getX509PublicKeyCertificate();
      if (pubCert != null) {
        // The second argument asks for the full path; any conversion failure is logged and null
        // returned.
        IX509Certificate[] cc = ValidationTools.getCertificatePath(pubCert, true);
        if (cc != null) {
          try {
            return CertificateTools.toJavaCerts(cc);
          } catch (CertificateException e) {
            Log.warn(e.getMessage());
          }
        }
      }
    }
    return null;
  }

  /**
   * Called to find client certificate candidates for the indicated keyTypes and issuers.
   */
  @Override
  public String[] getClientAliases(String keyType, Principal[] issuers) {
    List<String> ktlist = createKeyTypes(keyType);

    Stream<String> keyOwnerIds = getKeyOwnerIds(ktlist, issuers, CHECK_TYPE_CLIENT);

    return keyOwnerIds.toArray(String[]::new);
  }

  protected IDevice<?> getDevice() {
    return device;
  }

  protected Stream<String> getKeyOwnerIds(List<String> keyType, Principal[] issuers, CheckType checkType) {
    // An empty list after filtering unsupported types also yields no aliases.
    if (keyType == null || keyType.isEmpty()) {
      return Stream.empty();
    }
    // Candidates are matched by key ownership, public key algorithm and accepted issuers.
    Stream<IX509Principal> principalStream = getPrincipalStream().filter(p -> {
      if (!p.isKeyOwner()) {
        return false;
      }

      IX509PublicKeyCertificate certificate = p.getX509PublicKeyCertificate();
      if (certificate == null) {
        return false;
      }
      // Compares the public key algorithm name, e.g. "RSA", with the requested key types.
      if (!keyType.contains(getSignatureAlgorithm(certificate))) {
        return false;
      }
      if (!matchesIssuers(certificate, issuers)) {
        return false;
      }
     
      return true;
    });
    return principalStream
        .map(p -> p.getId());
  }

  private boolean matchesIssuers(IX509PublicKeyCertificate certificate, Principal[] issuers) {
    if (issuers == null || issuers.length == 0) {
      return true;
    }
    IX509Certificate[] cc = ValidationTools.getCertificatePath(certificate, true);
    if (cc == null) {
      return false;
    }
    try {
      List<Principal> accepted = Arrays.asList(issuers);
      for (X509Certificate cert : CertificateTools.toJavaCerts(cc)) {
        if (accepted.contains(cert.getIssuerX500Principal())) {
          return true;
        }
      }
    } catch (CertificateException e) {
      Log.warn(e.getMessage());
    }
    return false;
  }

  public Secret getPassword() {
    return password;
  }

  protected Optional<IX509Principal> getPrincipal(String id) {
    // Expects a non-null id; a null alias throws NullPointerException here.
    return getPrincipalStream()
        .filter(p -> id.equals(p.getId()))
        .findFirst();
  }

  @SuppressWarnings("unchecked")
  protected Stream<IX509Principal> getPrincipalStream() {
    IPrincipalFilter principalFilter = p -> p instanceof IX509Principal;
    // The filter admits only IX509Principal, which makes the cast safe.
    Stream<IX509Principal> principalStream = StreamingTools.asStream(device.listPrincipals(principalFilter)).map(p -> (IX509Principal) p);
    return principalStream;
  }

  @Override
  public PrivateKey getPrivateKey(String alias) {
    // Only key owners yield a private key; other ids give null.
    IX509Principal principal = getPrincipal(alias).filter(p -> p.isKeyOwner()).orElse(null);
    
    return Optional.ofNullable(principal)
        .map(p -> DevicePrivateKey.create(device, p, getPassword()))
        .orElse(null);
  }

  @Override
  public String[] getServerAliases(String keyType, Principal[] issuers) {
    List<String> ktlist = createKeyTypes(keyType);
    Stream<String> keyOwnerIds = getKeyOwnerIds(ktlist, issuers, CHECK_TYPE_SERVER);
    return keyOwnerIds.toArray(String[]::new);
  }

  protected String getSignatureAlgorithm(IX509PublicKeyCertificate certificate) {
    // Despite the name, this returns the public key algorithm, which is what the JSSE key type
    // strings name.
    return certificate.getPublicKey().getAlgorithm();
  }
  
  public List<String> getUnsupportedKeyTypes() {
    return unsupportedKeyTypes;
  }

  public void setPassword(Secret password) {
    this.password = password;
  }

  public void setUnsupportedKeyTypes(List<String> unsupportedKeyTypes) {
    this.unsupportedKeyTypes = unsupportedKeyTypes;
  }

  /**
   * Used for further inspection of candidates for server or client authentication usage.
   */
  public static class CheckType {
    /**
     * Extend me.
     */
    public boolean check(IPrincipal principal, List<SNIServerName> sniServerNames)
    {
      // Accepts every principal by default; subclasses narrow it.
      return true;
    }
  }
  
  public static class CheckTypeClient extends CheckType {
  }

  public static class CheckTypeServer extends CheckType {
  }

}
