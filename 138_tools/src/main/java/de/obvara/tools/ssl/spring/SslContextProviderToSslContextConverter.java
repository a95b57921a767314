package de.obvara.tools.ssl.spring;

import de.obvara.tools.ssl.ISslContextProvider;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

import org.springframework.core.convert.converter.Converter;

/**
 * Spring converter that creates the {@link SSLContext} of an
 * {@link ISslContextProvider}.
 */
public class SslContextProviderToSslContextConverter implements
		Converter<ISslContextProvider, SSLContext> {

	@Override
	public SSLContext convert(ISslContextProvider source) {
		// Converter.convert declares no checked exceptions, so failures are wrapped.
		// IllegalArgumentException is the exception Spring expects when a source can't be
		// converted.
		try {
			return source.createSslContext();
		} catch (GeneralSecurityException | IOException e) {
			throw new IllegalArgumentException("can not create SSL context", e); //$NON-NLS-1$
		}
	}
}
