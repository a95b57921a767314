package de.obvara.egov.validationclient.cli;

import de.obvara.tools.crypto.Secret;

import picocli.CommandLine.ITypeConverter;

/**
 * Value of option --cert: key store file name with its optional password, given as
 * <code>file[:password]</code>.
 */
public class OptionCertificate {

	/**
	 * Splits the option value at the first colon into file name and password.
	 */
	public static class OptionCertificateConverter implements ITypeConverter<OptionCertificate> {

		@Override
		public OptionCertificate convert(String value) throws Exception {
			// Only the first colon splits, so a password may contain colons: "store.p12:a:b" gives
			// file "store.p12" and password "a:b".
			int index = value.indexOf(':');
			if (index < 0) {
				// Without a colon no password is set, and getPassword returns null.
				return new OptionCertificate(value, null);
			}
			return new OptionCertificate(value.substring(0, index),
					Secret.hide(value.substring(index + 1).toCharArray()));
		}

	}

	private final String fileName;

	private final Secret password;

	public OptionCertificate(String fileName, Secret password) {
		super();
		this.fileName = fileName;
		this.password = password;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * The key store password, null if none was given.
	 */
	public Secret getPassword() {
		return password;
	}

}
