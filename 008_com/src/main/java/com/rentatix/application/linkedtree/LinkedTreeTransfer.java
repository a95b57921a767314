/*
 * Carries arrays of linked nodes through SWT drag-and-drop and the clipboard as one registered
 * byte type. javaToNative serializes each node to XML and writes it as a length-prefixed chunk.
 * nativeToJava splits the bytes back into chunks, parses each with the SAX node handler, and
 * returns the nodes as an Object array. One shared instance is exposed through getInstance.
 */
package com.rentatix.application.linkedtree;

import de.obvara.tools.linkednode.ILinkedNode;
import de.obvara.tools.linkednode.LinkedNodeHandler;
import de.obvara.tools.linkednode.LinkedNodeSerializationFactory;
import de.obvara.tools.sax.SAXTools;
import de.obvara.tools.serialize.xml.XMLSerializationTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

public class LinkedTreeTransfer extends ByteArrayTransfer {
	private static LinkedTreeTransfer instance = new LinkedTreeTransfer();

	private static final String TYPE_NAME = "com.rentatix.application.linkedtree.LinkedTreeTransfer";

	/**
	 * Registered once when the class loads; this id and TYPE_NAME are the single pair reported by
	 * getTypeIds and getTypeNames.
	 */
	private static final int TYPEID = registerType(TYPE_NAME);

	public static LinkedTreeTransfer getInstance() {
		return instance;
	}

	private LinkedTreeTransfer() {
	}

	/**
	 * Returns null on any parse error, so the caller can skip a bad chunk.
	 */
	protected Object fromByteArray(byte[] bytes) {
		ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		try {
			LinkedNodeHandler contentHandler = new LinkedNodeHandler();
			SAXParser parser = SAXTools.getParserFactory().newSAXParser();
			parser.parse(in, contentHandler);
			return contentHandler.getNode();
		} catch (Exception e) {
			return null;
		}
	}

	/*
	 * @see Transfer#getTypeIds
	 */
	protected int[] getTypeIds() {
		return new int[] { TYPEID };
	}

	/*
	 * @see Transfer#getTypeNames
	 */
	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	protected void javaToNative(Object object, TransferData transferData) {
		// Anything other than an ILinkedNode array is not transferred at all.
		if (!(object instanceof ILinkedNode[])) {
			return;
		}
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(byteOut);
		try {
			ILinkedNode[] nodes = (ILinkedNode[]) object;
			for (int i = 0; i < nodes.length; i++) {
				// Each chunk is a four-byte big-endian length and then its bytes, so nodes of 10
				// and 20 bytes give 4+10+4+20 = 38 bytes. A null from toByteArray throws here and
				// abandons the whole transfer.
				byte[] bytes = toByteArray(nodes[i]);
				out.writeInt(bytes.length);
				out.write(bytes);
			}
			super.javaToNative(byteOut.toByteArray(), transferData);
		} catch (Exception ex) {
			return;
		}
	}

	protected Object nativeToJava(TransferData transferData) {
		byte[] bytes = (byte[]) super.nativeToJava(transferData);
		if (bytes == null) {
			return null;
		}
		List nodes = new ArrayList();
		ByteArrayInputStream byteIn = new ByteArrayInputStream(bytes);
		DataInputStream in = new DataInputStream(byteIn);
		boolean eof = false;
		// Reading ends at the first IOException, which readInt raises once the data runs out.
		while (!eof) {
			try {
				int count = in.readInt();
				byte[] chunk = new byte[count];
				in.read(chunk);
				Object node = fromByteArray(chunk);
				// Chunks that fail to parse are dropped, so the result can be shorter than the
				// array sent.
				if (node != null) {
					nodes.add(node);
				}
			} catch (IOException ex) {
				eof = true;
			}
		}
		// The result is an Object array, not an ILinkedNode array.
		return nodes.toArray();
	}

	protected byte[] toByteArray(ILinkedNode node) {
		try {
			return XMLSerializationTools
					.serialize(new LinkedNodeSerializationFactory(), node,
							false);
		} catch (Exception e) {
			return null;
		}
	}
}
