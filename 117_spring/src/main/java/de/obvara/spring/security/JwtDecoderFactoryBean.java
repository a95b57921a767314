package de.obvara.spring.security;

import de.obvara.tools.string.StringTools;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.spec.SecretKeySpec;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.security.oauth2.core.OAuth2TokenValidator;
import org.springframework.security.oauth2.jose.jws.MacAlgorithm;
import org.springframework.security.oauth2.jose.jws.SignatureAlgorithm;
import org.springframework.security.oauth2.jwt.Jwt;
import org.springframework.security.oauth2.jwt.JwtDecoder;
import org.springframework.security.oauth2.jwt.JwtDecoders;
import org.springframework.security.oauth2.jwt.JwtValidators;
import org.springframework.security.oauth2.jwt.NimbusJwtDecoder;

/**
 * Builds a JwtDecoder from whichever verification source is configured: JWK set URI, public key,
 * secret key, or else issuer metadata.
 */
public class JwtDecoderFactoryBean implements FactoryBean<JwtDecoder> {

	/**
	 * The URL used to lookup the JWK set form that will be used to validate the JWS signature on
	 * the JWT. JWT with a JWS signature will be validated against a set of public keys from this
	 * endpoint.
	 */
	private String jwkSetUri;

	/**
	 * The identity URL of the OAuth2 identity server that will be used to validate the JWT
	 * signature. JWT werde validated against a the published public keys.
	 */
	private String issuerUri;

	/**
	 * The signature algorithm to be used for the (JWS) signature
	 */
	private String signatureAlgorithm;

	/**
	 * The MAC algorithm to be used for the (JWS) secret key
	 */
	private String macAlgorithm;

	/**
	 * A public key in PEM format to verify the JWS signature.
	 *
	 * <pre>
	 * -----BEGIN PUBLIC KEY-----
	 * MIICIjANBg...
	 * ...AQAB
	 * -----END PUBLIC KEY-----
	 * </pre>
	 */
	private String publicKey;

	/**
	 * A secret key for verifying the token's MAC.
	 */
	private String secretKey;

	public String getIssuerUri() {
		return issuerUri;
	}

	public String getJwkSetUri() {
		return jwkSetUri;
	}

	public String getMacAlgorithm() {
		return macAlgorithm;
	}

	/**
	 * Each source is considered independently; when several are set, only one decoder is returned
	 * and the others are discarded.
	 */
	@Override
	public JwtDecoder getObject() throws Exception {
		NimbusJwtDecoder jwkSetUriDecoder;
		NimbusJwtDecoder publicKeyDecoder;
		NimbusJwtDecoder secretKeyDecoder;
		// jwkSetUri
		if (!StringTools.isEmpty(getJwkSetUri())) {
			// The optional signature algorithm applies to both the JWK set and public key
			// decoders.
			NimbusJwtDecoder.JwkSetUriJwtDecoderBuilder builder = NimbusJwtDecoder
					.withJwkSetUri(jwkSetUri);
			if (!StringTools.isEmpty(getSignatureAlgorithm())) {
				builder.jwsAlgorithm(SignatureAlgorithm.from(getSignatureAlgorithm()));
			}
			jwkSetUriDecoder = builder.build();
		} else {
			jwkSetUriDecoder = null;
		}
		if (!StringTools.isEmpty(getPublicKey())) {
			NimbusJwtDecoder.PublicKeyJwtDecoderBuilder builder = NimbusJwtDecoder
					.withPublicKey(toPublicKey(getPublicKey()));
			if (!StringTools.isEmpty(getSignatureAlgorithm())) {
				builder.signatureAlgorithm(SignatureAlgorithm.from(getSignatureAlgorithm()));
			}
			publicKeyDecoder = builder.build();
		} else {
			publicKeyDecoder = null;
		}
		if (!StringTools.isEmpty(getSecretKey())) {
			NimbusJwtDecoder.SecretKeyJwtDecoderBuilder builder = NimbusJwtDecoder
					.withSecretKey(new SecretKeySpec(getSecretKey().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			if (!StringTools.isEmpty(getMacAlgorithm())) {
				builder.macAlgorithm(MacAlgorithm.from(getMacAlgorithm()));
			}
			secretKeyDecoder = builder.build();
		} else {
			secretKeyDecoder = null;
		}
		// the last configured decoder wins
		NimbusJwtDecoder decoder = secretKeyDecoder != null ? secretKeyDecoder : (publicKeyDecoder != null ? publicKeyDecoder : jwkSetUriDecoder);
		// With no key source set, the issuer URI is required; an empty one makes the lookup fail.
		if (decoder == null) {
			// default will check authorization against openid metadata
			return JwtDecoders.fromIssuerLocation(getIssuerUri());
		}
		OAuth2TokenValidator<Jwt> validators;
		// Without an issuer only default checks such as timestamps apply; with one, the token's
		// "iss" claim must also match.
		if (StringTools.isEmpty(getIssuerUri())) {
			validators = JwtValidators.createDefault();
		} else {
			validators = JwtValidators.createDefaultWithIssuer(getIssuerUri());
		}
		decoder.setJwtValidator(validators);
		return decoder;
	}

	@Override
	public Class<?> getObjectType() {
		return JwtDecoder.class;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	/**
	 * The RSA public key of a PEM text ("-----BEGIN PUBLIC KEY-----" ...).
	 */
	protected RSAPublicKey toPublicKey(String pem) throws GeneralSecurityException {
		String base64 = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
		return (RSAPublicKey) KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64)));
	}

	public void setIssuerUri(String issuerUri) {
		this.issuerUri = issuerUri;
	}

	public void setJwkSetUri(String jwkSetUri) {
		this.jwkSetUri = jwkSetUri;
	}

	public void setMacAlgorithm(String macAlgorithm) {
		this.macAlgorithm = macAlgorithm;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public void setSignatureAlgorithm(String signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

}
