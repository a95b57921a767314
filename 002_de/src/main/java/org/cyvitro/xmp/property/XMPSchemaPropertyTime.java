/*
 * Describes a DynamicMedia time schema with property names xmpDM:value and xmpDM:scale.
 */
package org.cyvitro.xmp.property;

import java.util.Arrays;
import java.util.List;

import org.cyvitro.xmp.XMPMetadata;
import org.cyvitro.xmp.XMPSchema;
import org.w3c.dom.Element;

public class XMPSchemaPropertyTime extends XMPSchema
{
    /**
     * The timecode and time-scale-stretch classes use the same xmpDM prefix, so this namespace
     * string, not the prefix, is what tells these schemas apart.
     */
    public static final String NAMESPACE = "http://ns.adobe.com/xmp/1.0/DynamicMedia/t"; 

    protected static final String basePrefix = "xmpDM";
    
	public static List<String> propertyNames = Arrays.asList(basePrefix+":value",basePrefix+":scale");
	
    public XMPSchemaPropertyTime(Element element, String namespace)
    {
        super(element, namespace);
    }

    public XMPSchemaPropertyTime(XMPMetadata document)
    {
        super(document, basePrefix, NAMESPACE );
    }
	protected List<String> getPropertyNames() {
		return propertyNames;
	}

}
