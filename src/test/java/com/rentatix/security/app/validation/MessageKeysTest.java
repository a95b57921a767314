package com.rentatix.security.app.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * The message keys of the desktop program's security parts and of the libraries that the programs
 * use: each key that their code passes as a literal to the bundle of its package
 * (<code>Msg.getString</code>, <code>getMessage</code>, a wizard's <code>getString</code>,
 * <code>MessageTools.getMessage(this, ...)</code>) is in that bundle as the program looks it up,
 * and a key called without arguments has no placeholder that would show as "{0}".
 */
class MessageKeysTest {

	/**
	 * Each entry is a folder relative to the working directory, walked under src/main/java;
	 * Files.walk throws for a folder that does not exist, so every name here must be present
	 * wherever the test runs.
	 */
	static final String[] PARTS = { "004_com", "005_de", "009_de", "029_pdf", "030_keystore", "031_xml",
			"119_security",
			"002_de", "011_de", "015_rentatix", "019_awt", "035_obvara", "036_obvara", "038_obvara",
			"055_cloudsuite", "070_document", "076_pdf", "078_design", "084_obvara", "086_security",
			"087_security", "088_security", "089_security", "090_security", "091_security",
			"092_security", "093_app", "099_device", "100_azure", "101_csc", "102_httptimestamp",
			"103_device", "104_signme", "105_tsa", "106_upreg", "107_windows", "108_signature",
			"109_xml", "110_cms", "112_obvara", "113_de", "114_virtualkeystore", "115_db",
			"147_pdf", "006_de", "016_rentatix", "023_text", "025_xml", "026_xhtml", "027_report",
			"028_pdf", "032_de", "037_obvara", "039_obvara", "041_obvara", "043_obvara", "045_obvara",
			"046_obvara", "048_obvara", "050_activity", "052_properties", "096_certstore", "097_db",
			"098_crlstore", "111_audit", "120_pool", "121_swing", "123_conversation", "126_license",
			"134_text", "135_xml", "138_tools", "141_swt" };

	/**
	 * Group 1 is the literal key; the lookahead requires a comma or closing parenthesis after it,
	 * so keys built by concatenation are skipped. Group 2 is set only when the call passes no
	 * arguments: a bare ")", or an empty new Object[0] or new Object[] {}, optionally after a line
	 * comment. The [^\w.] before getString( matches only calls not qualified by a dot.
	 */
	static final Pattern CALL = Pattern.compile("(?:\\b(?:Msg|Messages)\\s*\\.\\s*get(?:String|Message)\\(|"
			+ "MessageTools\\s*\\.\\s*getMessage\\(\\s*this\\s*,|[^\\w.]getString\\()\\s*\"([^\"]+)\"\\s*(?=[,)])"
			+ "(\\)|,\\s*(?://[^\\n]*\\s*)?new\\s+Object\\s*\\[\\s*0?\\s*\\]\\s*(?:\\{\\s*\\})?\\s*\\))?");

	static final Pattern BUNDLE = Pattern.compile("IMessageBundle\\s+Msg\\s*=\\s*([\\w.]+)\\.PACKAGE\\.Messages");

	@Test
	void everyKeyTheCodeUsesIsInItsBundle() throws IOException {
		List<String> faults = new ArrayList<>();
		for (String part : PARTS) {
			try (Stream<Path> files = Files.walk(Paths.get(part, "src/main/java"))) {
				// The method reference is cast to Iterable so a plain for loop runs over the
				// stream; IOException from readAllBytes then propagates without a lambda wrapping
				// it.
				for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
					String source = new String(Files.readAllBytes(file), "UTF-8");
					Matcher declared = BUNDLE.matcher(source);
					Matcher pkg = Pattern.compile("package\\s+([\\w.]+)\\s*;").matcher(source);
					// The bundle comes from the class named in a "Msg = ....PACKAGE.Messages"
					// declaration, otherwise from the file's package, plus ".messages". A file
					// with neither gives ".messages".
					String bundleName = (declared.find() ? declared.group(1) : pkg.find() ? pkg.group(1) : "")
							+ ".messages";
					// Loaded with the test's class loader, so every checked bundle must be on the
					// test class path.
					IMessageBundle bundle = MessageTools.getMessageBundle(bundleName, getClass().getClassLoader());
					for (Matcher call = CALL.matcher(source); call.find();) {
						// an abstract class's getMessage(this, ...) reads the bundle of its subclass
						if (call.group().startsWith("MessageTools") && source.contains("abstract class")) {
							continue;
						}
						String pattern = bundle.getPattern(call.group(1));
						if (pattern == null) {
							faults.add(file.getFileName() + ": " + call.group(1) + " missing in " + bundleName);
						} else if (call.group(2) != null && pattern.matches("(?s).*\\{\\d.*")) {
							faults.add(file.getFileName() + ": " + call.group(1) + " has a placeholder but no argument");
						}
					}
				}
			}
		}
		// Collecting every fault and comparing with an empty list reports all of them at once
		// instead of stopping at the first.
		assertEquals(List.of(), faults);
	}
}
