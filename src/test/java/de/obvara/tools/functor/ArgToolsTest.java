package de.obvara.tools.functor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Conversions of {@link ArgTools}.
 */
class ArgToolsTest {

	@Test
	void toJavaDeepTurnsNestedPositionalArgsIntoList() {
		// Values added without a name make a positional args object, and toJavaDeep turns it into
		// a list even when it is nested.
		IArgs list = Args.create();
		list.add("a");
		list.add("b");
		IArgs args = Args.create();
		args.put("list", list);
		assertEquals(Map.of("list", List.of("a", "b")), ArgTools.toJavaDeep(args));
	}
}
