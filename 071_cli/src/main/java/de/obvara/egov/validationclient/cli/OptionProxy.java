package de.obvara.egov.validationclient.cli;

import de.obvara.aaa.authenticate.impl.UserPasswordCredential;
import de.obvara.tools.crypto.Secret;

import picocli.CommandLine.ITypeConverter;
import picocli.CommandLine.TypeConversionException;

/**
 * Value of option --proxy (or of the config file keys proxy_host / proxy_port): HTTP proxy host
 * and port, optionally with user and password, given as <code>host:port[:user:password]</code>.
 */
public class OptionProxy {

	/**
	 * Parses <code>host:port</code> or <code>host:port:user:password</code>.
	 */
	public static class OptionProxyConverter implements ITypeConverter<OptionProxy> {

		@Override
		public OptionProxy convert(String value) throws Exception {
			// The limit 4 keeps any further colons in the password: "h:8080:u:p:q" gives password
			// "p:q".
			String[] split = value.split(":", 4);
			// One or three parts are rejected, for example a user given without a password.
			if (split.length != 2 && split.length != 4) {
				throw new TypeConversionException("expected proxyhost:proxyport[:proxyuser:proxypass] but was '" + value + "'");
			}
			int port;
			try {
				port = Integer.parseInt(split[1]);
			} catch (NumberFormatException e) {
				throw new TypeConversionException("invalid proxy port '" + split[1] + "'");
			}
			// With two parts there is no credential, so getCredential returns null.
			if (split.length == 2) {
				return new OptionProxy(split[0], port);
			}
			return new OptionProxy(split[0], port,
					new UserPasswordCredential(split[2], Secret.hide(split[3].toCharArray())));
		}

	}

	private final UserPasswordCredential credential;

	private final String host;

	private final int port;

	public OptionProxy(String host, int port) {
		this(host, port, null);
	}

	public OptionProxy(String host, int port, UserPasswordCredential credential) {
		super();
		this.host = host;
		this.port = port;
		this.credential = credential;
	}

	/**
	 * The proxy credential, null if the proxy needs none.
	 */
	public UserPasswordCredential getCredential() {
		return credential;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

}
