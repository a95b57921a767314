package de.obvara.service.servlet.xmlrpc;

/**
 * A marker class to transform objects to be marshaled as xml rpc response.
 * Objects will be transformed by converters that can handle the incoming object
 * with this targetType.
 * 
 */
public class XmlRpcResult {

}
