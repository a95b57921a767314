package de.obvara.pdf.design.widget.format;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Formats read back from the format and keystroke scripts of a field.
 */
class FieldFormatTest {

	@Test
	void timeFormatWithExtendedKeystrokeStaysTimeFormat() {
		FieldFormat format = FieldFormat.createFromScript("AFTime_FormatEx(\"HH:MM:ss\");",
				"AFTime_KeystrokeEx(\"HH:MM:ss\");");
		assertEquals(TimeFormat.TYPE, format.getType());
		assertEquals("HH:MM:ss", ((TimeFormat) format).getPattern());
	}
}
