package de.obvara.tr3110.asn1;

public class RestrictedIdentificationDomainParameterInfo extends
		SecurityInfo {

	static public class Factory extends
			SecurityInfo.Factory<RestrictedIdentificationDomainParameterInfo> {

		@Override
		public boolean isFactoryFor(String oid) {
			// Same match rule as RestrictedIdentificationInfo, so which factory is asked first
			// decides the result.
			if (oid.startsWith("0.4.0.127.0.7.2.2.5.1")
					|| oid.startsWith("0.4.0.127.0.7.2.2.5.2")) {
				int length = "0.4.0.127.0.7.2.2.5.1".length();
				// Only OIDs longer than the 21-character base match; the bare prefix falls through
				// to neither branch.
				if (oid.length() > length) {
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
