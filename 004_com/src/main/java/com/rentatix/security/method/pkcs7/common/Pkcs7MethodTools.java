package com.rentatix.security.method.pkcs7.common;

/**
 * Common objects for PKCS#7 handling.
 */
public class Pkcs7MethodTools {

}
