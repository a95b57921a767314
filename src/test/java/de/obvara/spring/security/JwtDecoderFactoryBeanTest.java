package de.obvara.spring.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSSigner;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.security.oauth2.jwt.JwtDecoder;
import org.springframework.security.oauth2.jwt.JwtException;

class JwtDecoderFactoryBeanTest {

	/**
	 * Expires in 60 seconds, long enough for the test and not yet expired when decoded.
	 */
	private static String token(JWSSigner signer, JWSAlgorithm algorithm) throws Exception {
		JWTClaimsSet claims = new JWTClaimsSet.Builder().subject("alice")
				.expirationTime(new Date(System.currentTimeMillis() + 60000)).build();
		SignedJWT jwt = new SignedJWT(new JWSHeader(algorithm), claims);
		jwt.sign(signer);
		return jwt.serialize();
	}

	/**
	 * The decoder verifies with the configured secret or PEM public key, and rejects tokens signed
	 * with another key.
	 */
	@Test
	void configuredKeysVerifyTokensAndOthersAreRejected() throws Exception {
		// 32 bytes, i.e. 256 bits, the shortest key MACSigner accepts for HS256.
		String secret = "0123456789abcdef0123456789abcdef";
		JwtDecoderFactoryBean mac = new JwtDecoderFactoryBean();
		mac.setSecretKey(secret);
		JwtDecoder macDecoder = mac.getObject();
		assertEquals("alice",
				macDecoder.decode(token(new MACSigner(secret.getBytes(StandardCharsets.UTF_8)), JWSAlgorithm.HS256))
						.getSubject());
		// Same length, another key: the signature must fail.
		String forged = token(new MACSigner("fedcba9876543210fedcba9876543210".getBytes(StandardCharsets.UTF_8)),
				JWSAlgorithm.HS256);
		assertThrows(JwtException.class, () -> macDecoder.decode(forged));

		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		// A second key pair from the same generator signs the token that must be rejected.
		KeyPair other = generator.generateKeyPair();
		JwtDecoderFactoryBean rsa = new JwtDecoderFactoryBean();
		// PEM from the X.509 encoding of the public key. The MIME encoder breaks the Base64 into
		// lines of 76 characters.
		rsa.setPublicKey("-----BEGIN PUBLIC KEY-----\n"
				+ Base64.getMimeEncoder().encodeToString(keys.getPublic().getEncoded()) + "\n-----END PUBLIC KEY-----\n");
		JwtDecoder rsaDecoder = rsa.getObject();
		assertEquals("alice",
				rsaDecoder.decode(token(new RSASSASigner(keys.getPrivate()), JWSAlgorithm.RS256)).getSubject());
		String other256 = token(new RSASSASigner(other.getPrivate()), JWSAlgorithm.RS256);
		assertThrows(JwtException.class, () -> rsaDecoder.decode(other256));
	}

}
