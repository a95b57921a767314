/*
 * Describes the DynamicMedia timecode schema, with property names xmpDM:timeValue and
 * xmpDM:timeFormat.
 */
package org.cyvitro.xmp.property;

import java.util.Arrays;
import java.util.List;

import org.cyvitro.xmp.XMPMetadata;
import org.cyvitro.xmp.XMPSchema;
import org.w3c.dom.Element;

public class XMPSchemaPropertyTimecode extends XMPSchema
{
    public static final String NAMESPACE = "http://ns.adobe.com/xmp/1.0/DynamicMedia/tc"; 

    protected static final String basePrefix = "xmpDM";
    
	public static List<String> propertyNames = Arrays.asList(basePrefix+":timeValue",basePrefix+":timeFormat");
	
    /**
     * Wraps an already parsed element; the namespace comes from the caller rather than NAMESPACE,
     * so it can differ from this class's constant.
     */
    public XMPSchemaPropertyTimecode(Element element, String namespace)
    {
        super(element, namespace);
    }

    public XMPSchemaPropertyTimecode(XMPMetadata document)
    {
        super(document, basePrefix, NAMESPACE );
    }
	protected List<String> getPropertyNames() {
		return propertyNames;
	}

}
