/*
 * Describes the DynamicMedia time-scale-stretch schema, naming three properties under prefix
 * xmpDM.
 */
package org.cyvitro.xmp.property;

import java.util.Arrays;
import java.util.List;

import org.cyvitro.xmp.XMPMetadata;
import org.cyvitro.xmp.XMPSchema;
import org.w3c.dom.Element;

public class XMPSchemaPropertyTimeScaleStretch extends XMPSchema
{
    public static final String NAMESPACE = "http://ns.adobe.com/xmp/1.0/DynamicMedia/tss"; 

    protected static final String basePrefix = "xmpDM";
    
	/**
	 * Gives xmpDM:quality, xmpDM:frameSize and xmpDM:frameOverlappingPercentage; every instance
	 * returns this one static list, so a change made through set shows up in all of them.
	 */
	public static List<String> propertyNames = Arrays.asList(basePrefix+":quality",basePrefix+":frameSize",basePrefix+":frameOverlappingPercentage");
	
    public XMPSchemaPropertyTimeScaleStretch(Element element, String namespace)
    {
        super(element, namespace);
    }

    public XMPSchemaPropertyTimeScaleStretch(XMPMetadata document)
    {
        super(document, basePrefix, NAMESPACE );
    }
	protected List<String> getPropertyNames() {
		return propertyNames;
	}

}
