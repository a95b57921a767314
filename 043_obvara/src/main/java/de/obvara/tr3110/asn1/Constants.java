/*
 * Holds fixed string names for data groups DG01 to DG21 and for special functions, plus tables
 * readable from this package that repeat the same literals. Because each name is written out again
 * in the tables rather than taken from the DG_ or SF_ fields, a name in a field and in a table
 * must be kept equal by hand. Nothing here computes; every value is a compile-time constant.
 */
package de.obvara.tr3110.asn1;

/**
 * tr3110 domain constants.
 * 
 */
public class Constants {

	public static final String DG_01 = "DG01";

	public static final String DG_02 = "DG02";

	public static final String DG_03 = "DG03";

	public static final String DG_04 = "DG04";

	public static final String DG_05 = "DG05";

	public static final String DG_06 = "DG06";

	public static final String DG_07 = "DG07";

	public static final String DG_08 = "DG08";

	public static final String DG_09 = "DG09";

	public static final String DG_10 = "DG10";

	public static final String DG_11 = "DG11";

	public static final String DG_12 = "DG12";

	public static final String DG_13 = "DG13";

	public static final String DG_14 = "DG14";

	public static final String DG_15 = "DG15";

	public static final String DG_16 = "DG16";

	public static final String DG_17 = "DG17";

	public static final String DG_18 = "DG18";

	public static final String DG_19 = "DG19";

	public static final String DG_20 = "DG20";

	public static final String DG_21 = "DG21";

	public static final String SF_INSTALL_QC = "SF_INSTALL_QC";

	public static final String SF_INSTALL_C = "SF_INSTALL_C";

	public static final String SF_PIN_MANAGEMENT = "SF_PIN_MANAGEMENT";

	public static final String SF_CAN_ALLOWED = "SF_CAN_ALLOWED";

	public static final String SF_PRIVILEGED_TERMINAL = "SF_PRIVILEGED_TERMINAL";

	public static final String SF_RESTRICTED_IDENTIFICATION = "SF_RESTRICTED_IDENTIFICATION";

	public static final String SF_COMMUNITY_ID = "SF_COMMUNITY_ID";

	public static final String SF_AGE_VERIFICATION = "SF_AGE_VERIFICATION";

	public static final String SF_GENERATE_QES = "SF_GENERATE_QES";

	public static final String SF_GENERATE_ES = "SF_GENERATE_ES";

	/**
	 * Lists eight of the ten SF_ names; the two GENERATE names are kept apart in
	 * SpecialFunctionsST.
	 */
	protected static final String[] SpecialFunctionsAT = new String[] {
			"SF_INSTALL_QC", "SF_INSTALL_C", "SF_PIN_MANAGEMENT",
			"SF_CAN_ALLOWED", "SF_PRIVILEGED_TERMINAL",
			"SF_RESTRICTED_IDENTIFICATION", "SF_COMMUNITY_ID",
			"SF_AGE_VERIFICATION" };

	protected static final String[] SpecialFunctionsST = new String[] {
			"SF_GENERATE_ES", "SF_GENERATE_QES" };

	/**
	 * Each row is {name, label, hex string} in DG order, so row i holds DG(i+1), and the last two
	 * hex digits are the group number in hex: DG10 gives "010a" and DG17 gives "0111". Rows DG13
	 * to DG16 carry "-" as their label.
	 */
	protected static final String[][] DataGroupsDesc = new String[][] {
			new String[] { "DG01", "Document Type", "0101" },
			new String[] { "DG02", "Issuing State", "0102" },
			new String[] { "DG03", "Date of Expiry", "0103" },
			new String[] { "DG04", "Given Names", "0104" },
			new String[] { "DG05", "Family Names", "0105" },
			new String[] { "DG06", "Artistic Name", "0106" },
			new String[] { "DG07", "Academic Title", "0107" },
			new String[] { "DG08", "Date of Birth", "0108" },
			new String[] { "DG09", "Place of Birth", "0109" },
			new String[] { "DG10", "Nationality", "010a" },
			new String[] { "DG11", "Sex", "010b" },
			new String[] { "DG12", "Optional Data", "010c" },
			new String[] { "DG13", "-", "010d" },
			new String[] { "DG14", "-", "010e" },
			new String[] { "DG15", "-", "010f" },
			new String[] { "DG16", "-", "0110" },
			new String[] { "DG17", "Normal Place of Residence", "0111" },
			new String[] { "DG18", "Community ID", "0112" },
			new String[] { "DG19", "Residence Permit I", "0113" },
			new String[] { "DG20", "Residence Permit II", "0114" },
			new String[] { "DG21", "Optional Data", "0115" }, };

	/**
	 * Seventeen names: DG01 to DG12 and DG17 to DG21. DG13 to DG16, the rows labelled "-" above,
	 * are left out, so after DG12 an index here no longer matches the row index in DataGroupsDesc;
	 * DG17 is index 12 here but row 16 there.
	 */
	protected static final String[] DataGroups = new String[] { "DG01", "DG02",
			"DG03", "DG04", "DG05", "DG06", "DG07", "DG08", "DG09", "DG10",
			"DG11", "DG12", "DG17", "DG18", "DG19", "DG20", "DG21" };

	/**
	 * The private constructor means the class is never instantiated and serves only as a holder of
	 * static values.
	 */
	private Constants() {
		super();
	}

}
