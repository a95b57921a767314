package com.rentatix.claptz.stage.main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Issue 12, job 7: card info and PIN change in the desktop program on the card stand-in (README:
 * the smart card options), through the commands of the menu Extras and the PIN change activity.
 */
class SmartcardDesktopTest {

	@TempDir
	Path home;

	@Test
	void cardInfoAndPinChange() throws Exception {
		String out = DesktopProbe.run(home, "-Djava.security.properties=stubs/smartcard/cardstandin.security",
				"-Djavax.smartcardio.TerminalFactory.DefaultType=CardStandIn", SmartcardProbe.class.getName(),
				"-launch", "interactive");
		assertTrue(out.contains("info: ") && out.contains(SmartcardProbe.READER + "|"), out);
		assertTrue(out.contains("pins: Manage smartcard PINs: Card reader:|PIN|The state of PIN is not known."), out);
		// the licence check of the activity refuses; behind it the PIN is changed on the card
		assertTrue(out.contains("pinchange: refused"), out);
		assertTrue(out.contains("behind: changed"), out);
		assertTrue(out.contains("old pin: failed"), out);
		assertTrue(out.contains("new pin: changed"), out);
	}
}
