package de.obvara.web.service.server.converter;

/**
 * SOAP serialization "operation return" type template
 * 
 * 
 */
public class SoapResult {

}
