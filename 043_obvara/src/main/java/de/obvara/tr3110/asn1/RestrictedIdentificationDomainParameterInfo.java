package de.obvara.tr3110.asn1;

public class RestrictedIdentificationDomainParameterInfo extends
		SecurityInfo {

	static public class Factory extends
			SecurityInfo.Factory<RestrictedIdentificationDomainParameterInfo> {

		@Override
		public boolean isFactoryFor(String oid) {
			// Claims only the bare base OIDs, leaving the longer protocol OIDs to
			// RestrictedIdentificationInfo.
			if (oid.startsWith("0.4.0.127.0.7.2.2.5.1")
					|| oid.startsWith("0.4.0.127.0.7.2.2.5.2")) {
				int length = "0.4.0.127.0.7.2.2.5.1".length();
				// Only OIDs exactly as long as the 21-character base match; longer OIDs return false
				// without asking the superclass.
				if (oid.length() == length) {
					return true;
				}
				return false;
			}
			return super.isFactoryFor(oid);
		}

	}

	static public final Factory FACTORY = new Factory();

	public RestrictedIdentificationDomainParameterInfo() {
		super();
	}

}
