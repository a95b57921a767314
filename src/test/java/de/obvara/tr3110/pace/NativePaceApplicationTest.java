package de.obvara.tr3110.pace;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.tools.hex.HexTools;

import org.junit.jupiter.api.Test;

/**
 * The native PACE application.
 */
class NativePaceApplicationTest {

	/**
	 * With the 3DES protocol (suffix .1) a token is the 3DES retail MAC (ISO 9797-1 algorithm 3,
	 * padding method 2) of the data; key, data and MAC are those of the basic access control
	 * worked example in ICAO Doc 9303.
	 */
	@Test
	void tokenOf3DesProtocolIsRetailMac() throws Exception {
		new BouncyCastleProviderInstaller().install();
		NativePaceApplication pace = new NativePaceApplication();
		pace.setProtocol("0.4.0.127.0.7.2.2.4.1.1");

		byte[] mac = pace.macData(HexTools.hexStringToBytes("7962D9ECE03D1ACD4C76089DCE131543"),
				HexTools.hexStringToBytes("72C29C2371CC9BDB65B779B8E8D37B29ECC154AA56A8799FAE2F498F76ED92F2"));

		assertEquals("5F1448EEA8AD90A7", HexTools.bytesToHexString(mac).toUpperCase());
	}
}
