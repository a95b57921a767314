package com.rentatix.application.pdf.annotation.kernel;

import de.obvara.pdf.pd.PDAnnotation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * SWT drag-and-drop transfer that passes only the hash code of a registered annotation array; the
 * array itself stays in this in-process map.
 */
public class AnnotationTransfer extends ByteArrayTransfer {

	// singleton instance
	private static AnnotationTransfer instance = new AnnotationTransfer();

	private static final String TYPE_NAME = "com.rentatix.application.pdf.annotation.kernel.AnnotationTransfer";

	/**
	 * Registered once at class load, so the same type id is used for every transfer.
	 */
	private static final int TYPEID = registerType(TYPE_NAME);

	/**
	 * 
	 * @return a singleton instance
	 */
	public static AnnotationTransfer getInstance() {
		return instance;
	}

	/**
	 * Keyed by identity hash of the array; only arrays given to registerObject can be transferred
	 * or found.
	 */
	private Map transferObjects;

	private AnnotationTransfer() {
		super();
		transferObjects = new HashMap();
	}

	/**
	 * Return the type ids for this transfer.
	 */
	@Override
	protected int[] getTypeIds() {
		return new int[] { TYPEID };
	}

	/**
	 * Return the type names for this transfer.
	 */
	@Override
	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	/**
	 * Transfer the given object of the given type to a memory block that can be
	 * used as the native representation
	 */
	@Override
	protected void javaToNative(Object object, TransferData transferData) {
		// Unregistered objects produce no native data.
		if (lookupObject(object) == null) {
			return;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(out);
			// Only the 4-byte hash is written; the receiver must be in this same process to find
			// the object.
			dataOut.writeInt(object.hashCode());
			super.javaToNative(out.toByteArray(), transferData);
		} catch (Exception e) {
		}
	}

	/**
	 * Receive the memory block of the given type and transform it to an object.
	 * 
	 * May return a <code>null</code> object.
	 */
	@Override
	protected Object nativeToJava(TransferData transferData) {
		return lookupObject(transferData);
	}

	/*
	 * Used for local case in which no transformation of the object is required.
	 */
	public PDAnnotation[] lookupObject(TransferData transferData) {
		byte[] b = (byte[]) super.nativeToJava(transferData);
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(b);
			DataInputStream readIn = new DataInputStream(in);

			// Any read or cast failure ends in null.
			return (PDAnnotation[]) lookupObject(readIn.readInt());
		} catch (Exception e) {
		}
		return null;
	}

	protected Object lookupObject(Object object) {
		if (object == null)
			return null;

		return lookupObject(object.hashCode());
	}

	/**
	 * Two registered arrays with the same hash code would replace each other in the map.
	 */
	protected Object lookupObject(int key) {
		Integer hashKey = new Integer(key);
		return transferObjects.get(hashKey);
	}

	public void registerObject(PDAnnotation[] annotation) {
		int key = annotation.hashCode();
		transferObjects.put(new Integer(key), annotation);
	}

	public void removeObject(int key) {
		transferObjects.remove(new Integer(key));
	}

	public void removeObject(PDAnnotation[] annotation) {
		if (annotation == null)
			return;
		removeObject(annotation.hashCode());
	}
}
