package de.obvara.security.report.etsi;

import java.util.Arrays;
import java.util.Optional;

/**
 * AdES signatures are advanced levels with <em>AdES-B</em> as baseline
 * signatures.
 * <p>
 */
public enum AdESLevel {

	/*
	 * AdES baseline levels, ordered baseline <- t <- lt <- lta.
	 */
	B_B("AdES-B-B"),

	/**
	 * The order of declaration mirrors the baseline chain. Only ofName looks up by name, matching
	 * exactly and case-sensitively.
	 */
	B_T("AdES-B-T"),

	B_LT("AdES-B-LT"),

	B_LTA("AdES-B-LTA");

	/**
	 * Find the {@link AdESLevel} by it's name.
	 *
	 */
	public static Optional<AdESLevel> ofName(String name) {
		// A null name gives an empty Optional, because equals(null) is false.
		return Arrays.stream(values())
			.filter(e -> e.getName().equals(name))
			.findFirst();
	}

	private String name;

	private AdESLevel(String name) {
		this.name = name;
	}

	/**
	 * @return the unique name
	 */
	public String getName() {
		return name;
	}

}
