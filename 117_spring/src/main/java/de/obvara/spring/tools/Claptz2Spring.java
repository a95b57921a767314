package de.obvara.spring.tools;

/**
 * Deprecated alias of {@link de.obvara.spring.claptz.Claptz2Spring}.
 */
@Deprecated
public class Claptz2Spring extends de.obvara.spring.claptz.Claptz2Spring {

}
