package Piano.Reality;

import java.util.Arrays;

/** Draws NV21 frames of a piano on white paper, as the camera would hand them. */
class Frames {
	static byte[] paper(int width, int height) {
		// NV21 is a full-size Y plane, then interleaved V and U at a quarter of the size. 1280x720
		// gives 921600 + 460800 = 1382400 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, 0, width * height, (byte) 230);
		// Neutral chroma (128) and light luma make grey paper.
		Arrays.fill(frame, width * height, frame.length, (byte) 128);
		return frame;
	}

	/**
	 * Only for 1280-wide frames, since the row stride is fixed. Paints dark luma over [x0, x1) by
	 * [y0, y1).
	 */
	static void fill(byte[] frame, int x0, int y0, int x1, int y1) {
		for (int y = y0; y < y1; y++)
			Arrays.fill(frame, y * 1280 + x0, y * 1280 + x1, (byte) 20);
	}

	/** A 4 pixel outline around the box from (x0, y0) to (x1, y1). */
	static void box(byte[] frame, int x0, int y0, int x1, int y1) {
		fill(frame, x0, y0, x1, y0 + 4);
		fill(frame, x0, y1 - 4, x1, y1);
		fill(frame, x0, y0, x0 + 4, y1);
		fill(frame, x1 - 4, y0, x1, y1);
	}

	/**
	 * A 1280x720 frame of a piano of the given number of white keys, with black keys to the right
	 * of each white key but the 4th and 7th of each octave, and, under it, three control keys
	 * inside one box when asked.
	 */
	static byte[] piano(int keys, boolean controlKeys) {
		byte[] frame = paper(1280, 720);
		// With 7 keys, keyWidth is 120 and left is 220, so the piano spans 220 to 1060, centred on
		// 640.
		int keyWidth = 840 / keys, left = 640 - keys * keyWidth / 2;
		box(frame, left, 200, left + keys * keyWidth, 500);
		for (int k = 1; k < keys; k++) {
			int x = left + k * keyWidth;
			fill(frame, x - 2, 200, x + 2, 500);
			// The 4th and 7th white keys of each octave get no black key. 7 keys give 5 black
			// keys.
			if ((k - 1) % 7 != 3 && (k - 1) % 7 != 6)
				fill(frame, x - keyWidth / 4, 200, x + keyWidth / 4, 380);
		}
		if (controlKeys) {
			box(frame, 490, 540, 790, 650);
			// Three 80-pixel boxes at x 505, 600 and 695.
			for (int x = 505; x < 790; x += 95)
				box(frame, x, 555, x + 80, 635);
		}
		return frame;
	}

	/** A 240x160 frame with a fingertip's raised V byte over each of the given keys' samples. */
	static byte[] fingers(int[]... keys) {
		byte[] frame = paper(240, 160);
		for (int[] key : keys)
			for (int dy = -2; dy <= 2; dy++)
				for (int dx = -2; dx <= 2; dx++)
					frame[240 * 160 + ((key[1] + dy) >> 1) * 240 + ((key[0] + dx) & ~1)] = (byte) 170;
		return frame;
	}
}
