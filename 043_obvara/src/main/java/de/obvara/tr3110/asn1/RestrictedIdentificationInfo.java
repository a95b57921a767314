package de.obvara.tr3110.asn1;

public class RestrictedIdentificationInfo extends
		SecurityInfo {

	static public class Factory extends
			SecurityInfo.Factory<RestrictedIdentificationInfo> {

		@Override
		public boolean isFactoryFor(String oid) {
			// Same prefix test as the domain parameter factory, which claims only the bare base OIDs.
			if (oid.startsWith("0.4.0.127.0.7.2.2.5.1")
					|| oid.startsWith("0.4.0.127.0.7.2.2.5.2")) {
				int length = "0.4.0.127.0.7.2.2.5.1".length();
				// The bare prefix returns false without asking the superclass.
				if (oid.length() > length) {
					return true;
				}
				return false;
			}
			return super.isFactoryFor(oid);
		}

	}

	static public final Factory FACTORY = new Factory();

	public RestrictedIdentificationInfo() {
		super();
	}

}
