package de.obvara.security.method.cms.signature;

/**
 * Holds no members; nothing here refers to it.
 */
public class CMSSignerTools {

}
