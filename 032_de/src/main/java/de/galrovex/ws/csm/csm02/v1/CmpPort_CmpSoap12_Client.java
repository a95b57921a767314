/*
 * A command-line driver that builds the CmpService proxy, calls both operations once and prints
 * each result. An optional first argument overrides the bundled WSDL: an existing file path is
 * turned into a file URL, and anything else is parsed as a URL.
 */
package de.galrovex.ws.csm.csm02.v1;

import de.galrovex.ws.csm.csm02.types.v1.CmpType;
import de.galrovex.ws.csm.csm02.types.v1.IsAliveRspType;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;

public final class CmpPort_CmpSoap12_Client {

    private static final QName SERVICE_NAME = new QName("http://ws.galrovex.de/csm/csm02/v1", "CmpService");

    private CmpPort_CmpSoap12_Client() {
    }

    public static void main(String args[]) throws java.lang.Exception {
        URL wsdlURL = CmpService.WSDL_LOCATION;
        // A missing, null or empty first argument keeps the class-path WSDL found by CmpService.
        if (args.length > 0 && args[0] != null && !"".equals(args[0])) { 
            File wsdlFile = new File(args[0]);
            try {
                if (wsdlFile.exists()) {
                    wsdlURL = wsdlFile.toURI().toURL();
                } else {
                    // For a name such as wsdl.xml that is not an existing file, new URL throws
                    // MalformedURLException because there is no protocol.
                    wsdlURL = new URL(args[0]);
                }
            } catch (MalformedURLException e) {
              // The exception is only printed, and wsdlURL keeps the default location.
              e.printStackTrace();
            }
        }
      
        CmpService ss = new CmpService(wsdlURL, SERVICE_NAME);
        CmpPort port = ss.getCmpSoap12();  
        
        {
        System.out.println("Invoking cmpRequest...");
        CmpType _cmpRequest_request = null;
        CmpType _cmpRequest__return = port.cmpRequest(_cmpRequest_request);
        System.out.println("cmpRequest.result=" + _cmpRequest__return);


        }
        {
        System.out.println("Invoking isAlive...");
        de.galrovex.ws.csm.csm02.types.v1.IsAliveReqType _isAlive_request = null;
        IsAliveRspType _isAlive__return = port.isAlive(_isAlive_request);
        System.out.println("isAlive.result=" + _isAlive__return);


        }

        // Exits with status 0 once both calls return; an exception from either call leaves main
        // before this line.
        System.exit(0);
    }

}
