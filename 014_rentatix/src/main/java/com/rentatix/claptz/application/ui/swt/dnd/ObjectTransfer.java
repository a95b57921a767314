package com.rentatix.claptz.application.ui.swt.dnd;

import java.nio.charset.StandardCharsets;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Drag and drop of any Java object within this application: the object is kept here while it is
 * dragged, the native side only carries a marker.
 */
public class ObjectTransfer extends ByteArrayTransfer {

	private static final ObjectTransfer instance = new ObjectTransfer();

	private static final String TYPE_NAME = "com.rentatix.claptz.application.ui.swt.dnd.ObjectTransfer"; //$NON-NLS-1$

	private static final int TYPEID = registerType(TYPE_NAME);

	private static final byte[] MARKER = TYPE_NAME.getBytes(StandardCharsets.UTF_8);

	public static ObjectTransfer getInstance() {
		return instance;
	}

	private Object object;

	private ObjectTransfer() {
		super();
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] { TYPEID };
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	@Override
	protected void javaToNative(Object data, TransferData transferData) {
		if (data == null) {
			return;
		}
		object = data;
		super.javaToNative(MARKER, transferData);
	}

	@Override
	protected Object nativeToJava(TransferData transferData) {
		byte[] bytes = (byte[]) super.nativeToJava(transferData);
		if (bytes == null || !java.util.Arrays.equals(bytes, MARKER)) {
			return null;
		}
		return object;
	}

	@Override
	protected boolean validate(Object data) {
		return data != null;
	}
}
