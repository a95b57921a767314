package de.obvara.pdf.content;

/**
 * The operators of the PDF content stream syntax (ISO 32000-1, annex A).
 */
public final class CSOperators {

	/**
	 * These go through the shared table, so CSOperator.create with the same name anywhere returns
	 * the same instance, whichever was created first.
	 */
	public static final CSOperator CSO_b = CSOperator.create("b");

	/**
	 * Case matters: b and B, or g (non-stroking gray) and G (stroking gray), are different
	 * operators.
	 */
	public static final CSOperator CSO_B = CSOperator.create("B");

	/**
	 * Characters that Java identifiers cannot hold are spelled out: "star" for *, Quote for ',
	 * DoubleQuote for ".
	 */
	public static final CSOperator CSO_bstar = CSOperator.create("b*");

	public static final CSOperator CSO_Bstar = CSOperator.create("B*");

	public static final CSOperator CSO_BDC = CSOperator.create("BDC");

	public static final CSOperator CSO_BI = CSOperator.create("BI");

	public static final CSOperator CSO_BMC = CSOperator.create("BMC");

	public static final CSOperator CSO_BT = CSOperator.create("BT");

	/**
	 * BX and EX bracket a compatibility section, in which readers ignore operators they do not
	 * know.
	 */
	public static final CSOperator CSO_BX = CSOperator.create("BX");

	public static final CSOperator CSO_c = CSOperator.create("c");

	public static final CSOperator CSO_cm = CSOperator.create("cm");

	public static final CSOperator CSO_CS = CSOperator.create("CS");

	public static final CSOperator CSO_cs = CSOperator.create("cs");

	public static final CSOperator CSO_d = CSOperator.create("d");

	/**
	 * d0 and d1 are valid only in Type 3 glyph procedures.
	 */
	public static final CSOperator CSO_d0 = CSOperator.create("d0");

	public static final CSOperator CSO_d1 = CSOperator.create("d1");

	public static final CSOperator CSO_Do = CSOperator.create("Do");

	public static final CSOperator CSO_DP = CSOperator.create("DP");

	public static final CSOperator CSO_EI = CSOperator.create("EI");

	public static final CSOperator CSO_EMC = CSOperator.create("EMC");

	public static final CSOperator CSO_ET = CSOperator.create("ET");

	public static final CSOperator CSO_EX = CSOperator.create("EX");

	public static final CSOperator CSO_f = CSOperator.create("f");

	public static final CSOperator CSO_F = CSOperator.create("F");

	public static final CSOperator CSO_fstar = CSOperator.create("f*");

	public static final CSOperator CSO_G = CSOperator.create("G");

	public static final CSOperator CSO_g = CSOperator.create("g");

	public static final CSOperator CSO_gs = CSOperator.create("gs");

	public static final CSOperator CSO_h = CSOperator.create("h");

	public static final CSOperator CSO_i = CSOperator.create("i");

	/**
	 * BI, ID and EI bracket an inline image. CSCreator writes an inline image as one BI operation
	 * with the dictionary and the data as operands.
	 */
	public static final CSOperator CSO_ID = CSOperator.create("ID");

	public static final CSOperator CSO_j = CSOperator.create("j");

	public static final CSOperator CSO_J = CSOperator.create("J");

	public static final CSOperator CSO_K = CSOperator.create("K");

	public static final CSOperator CSO_k = CSOperator.create("k");

	public static final CSOperator CSO_l = CSOperator.create("l");

	public static final CSOperator CSO_m = CSOperator.create("m");

	public static final CSOperator CSO_M = CSOperator.create("M");

	public static final CSOperator CSO_MP = CSOperator.create("MP");

	public static final CSOperator CSO_n = CSOperator.create("n");

	public static final CSOperator CSO_q = CSOperator.create("q");

	public static final CSOperator CSO_Q = CSOperator.create("Q");

	public static final CSOperator CSO_re = CSOperator.create("re");

	public static final CSOperator CSO_RG = CSOperator.create("RG");

	public static final CSOperator CSO_rg = CSOperator.create("rg");

	public static final CSOperator CSO_ri = CSOperator.create("ri");

	public static final CSOperator CSO_s = CSOperator.create("s");

	public static final CSOperator CSO_S = CSOperator.create("S");

	public static final CSOperator CSO_SC = CSOperator.create("SC");

	public static final CSOperator CSO_sc = CSOperator.create("sc");

	public static final CSOperator CSO_SCN = CSOperator.create("SCN");

	public static final CSOperator CSO_scn = CSOperator.create("scn");

	public static final CSOperator CSO_sh = CSOperator.create("sh");

	public static final CSOperator CSO_Tstar = CSOperator.create("T*");

	public static final CSOperator CSO_Tc = CSOperator.create("Tc");

	public static final CSOperator CSO_Td = CSOperator.create("Td");

	public static final CSOperator CSO_TD = CSOperator.create("TD");

	public static final CSOperator CSO_Tf = CSOperator.create("Tf");

	public static final CSOperator CSO_Tj = CSOperator.create("Tj");

	public static final CSOperator CSO_TJ = CSOperator.create("TJ");

	public static final CSOperator CSO_TL = CSOperator.create("TL");

	public static final CSOperator CSO_Tm = CSOperator.create("Tm");

	public static final CSOperator CSO_Tr = CSOperator.create("Tr");

	public static final CSOperator CSO_Ts = CSOperator.create("Ts");

	public static final CSOperator CSO_Tw = CSOperator.create("Tw");

	public static final CSOperator CSO_Tz = CSOperator.create("Tz");

	public static final CSOperator CSO_v = CSOperator.create("v");

	public static final CSOperator CSO_w = CSOperator.create("w");

	public static final CSOperator CSO_W = CSOperator.create("W");

	public static final CSOperator CSO_Wstar = CSOperator.create("W*");

	public static final CSOperator CSO_y = CSOperator.create("y");

	/**
	 * ' moves to the next line and shows text; " also sets word and character spacing first.
	 */
	public static final CSOperator CSO_Quote = CSOperator.create("'");

	public static final CSOperator CSO_DoubleQuote = CSOperator.create("\"");

	/**
	 * No instances; the class only holds constants.
	 */
	private CSOperators() {
	}
}
