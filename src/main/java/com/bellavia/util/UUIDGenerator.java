package com.bellavia.util;

import java.util.Random;
import java.util.UUID;

public class UUIDGenerator {
	private static final Random random = new Random();

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	/** Random int from min to max, both included. */
	public static int getRandom(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}
}
