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
 * The message keys of the desktop program's security parts: each key that their code passes as a
 * literal to the bundle of its package (<code>Msg.getString</code>, <code>getMessage</code>, a
 * wizard's <code>getString</code>, <code>MessageTools.getMessage(this, ...)</code>) is in that
 * bundle as the program looks it up, and a key called without arguments has no placeholder that
 * would show as "{0}".
 */
class MessageKeysTest {

	static final String[] PARTS = { "004_com", "005_de", "009_de", "029_pdf", "030_keystore", "031_xml",
			"119_security" };

	static final Pattern CALL = Pattern.compile("(?:\\b(?:Msg|Messages)\\s*\\.\\s*get(?:String|Message)\\(|"
			+ "MessageTools\\s*\\.\\s*getMessage\\(\\s*this\\s*,|[^\\w.]getString\\()\\s*\"([^\"]+)\"\\s*(?=[,)])"
			+ "(\\)|,\\s*(?://[^\\n]*\\s*)?new\\s+Object\\s*\\[\\s*0?\\s*\\]\\s*(?:\\{\\s*\\})?\\s*\\))?");

	static final Pattern BUNDLE = Pattern.compile("IMessageBundle\\s+Msg\\s*=\\s*([\\w.]+)\\.PACKAGE\\.Messages");

	@Test
	void everyKeyTheCodeUsesIsInItsBundle() throws IOException {
		List<String> faults = new ArrayList<>();
		for (String part : PARTS) {
			try (Stream<Path> files = Files.walk(Paths.get(part, "src/main/java"))) {
				for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
					String source = new String(Files.readAllBytes(file), "UTF-8");
					Matcher declared = BUNDLE.matcher(source);
					Matcher pkg = Pattern.compile("package\\s+([\\w.]+)\\s*;").matcher(source);
					String bundleName = (declared.find() ? declared.group(1) : pkg.find() ? pkg.group(1) : "")
							+ ".messages";
					IMessageBundle bundle = MessageTools.getMessageBundle(bundleName, getClass().getClassLoader());
					for (Matcher call = CALL.matcher(source); call.find();) {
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
		assertEquals(List.of(), faults);
	}
}
