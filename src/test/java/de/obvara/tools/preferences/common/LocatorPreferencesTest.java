package de.obvara.tools.preferences.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.obvara.tools.locator.FileLocator;

class LocatorPreferencesTest {

	@TempDir
	File dir;

	@Test
	void flushAndSyncStoreTheValues() throws Exception {
		Preferences main = new LocatorPreferences(new FileLocator(dir)).node("main");
		main.put("a", "1");
		main.flush();
		main.put("b", "2");
		main.sync();
		// A second instance over the same directory sees only what flush and sync wrote to the
		// files.
		Preferences read = new LocatorPreferences(new FileLocator(dir)).node("main");
		assertEquals("1", read.get("a", null));
		assertEquals("2", read.get("b", null));
	}
}
