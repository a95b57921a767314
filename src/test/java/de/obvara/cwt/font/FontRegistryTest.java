package de.obvara.cwt.font;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;

import org.junit.jupiter.api.Test;

class FontRegistryTest {

	@Test
	void familyNameWithStyleFindsThatFaceNotTheRegularOne() {
		FontRegistry registry = new FontRegistry();
		File dir = new File("/usr/share/fonts/truetype/dejavu");
		// the full name of the regular face is the family name "DejaVu Sans"
		registry.register(new File(dir, "DejaVuSans.ttf"));
		IFont bold = registry.register(new File(dir, "DejaVuSans-Bold.ttf"));
		// With both faces registered, the bold style must pick the bold face, even though the
		// family name alone matches the regular face.
		assertSame(bold, registry.lookupFont(new FontQuery("DejaVu Sans", FontStyle.BOLD)));
	}

}
