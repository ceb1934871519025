package com.bellavia.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectUtil {

	/** Deep copy through Java serialization; null when the object cannot be copied. */
	public static Object copySerializableObj(Object obj) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.close();
			ObjectInputStream ois = new ObjectInputStream(
					new ByteArrayInputStream(bos.toByteArray()));
			Object copy = ois.readObject();
			ois.close();
			return copy;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
