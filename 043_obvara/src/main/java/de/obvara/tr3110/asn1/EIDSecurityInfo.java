/*
 * Makes the factory claim any OID that starts with the string 0.4.0.127.0.7.2.2.7 and pass every
 * other OID to the parent factory; as a plain string prefix test it also matches
 * 0.4.0.127.0.7.2.2.70.
 */
package de.obvara.tr3110.asn1;

public class EIDSecurityInfo extends SecurityInfo {

	static public class Factory extends SecurityInfo.Factory<EIDSecurityInfo> {

		@Override
		public boolean isFactoryFor(String oid) {
			if (oid.startsWith("0.4.0.127.0.7.2.2.7")) {
				return true;
			}
			return super.isFactoryFor(oid);
		}
	}

	static public final Factory FACTORY = new Factory();
}
