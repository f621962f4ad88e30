/*
 * Unit tests of the helpers that learning and playing rely on. They cover a key's averaging of ten
 * values, NV21 to ARGB decoding, pixel logging, the choice of preview size, and the point helpers
 * that find the lowest and highest point and scale a border. Log output is read back through
 * Robolectric's ShadowLog under the tag Camera.
 */
package Piano.Reality;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {
	@Test
	public void aKeyAveragesItsValuesInTensIntoItsFirstPixel() {
		// Seven pixels at x = 0, 10, ..., 60, each starting with the value -1.
		Expected[] pixels = new Expected[7];
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = new Expected(i * 10, -1);
		Key key = new Key(new Expected[5], new Expected[5], 0.5f, pixels);
		// The test expects this change not to show in key.PixelsForChecking, which reads -1 until
		// ten values are added.
		pixels[0].value = 7;
		for (int i = 0; i < 9; i++)
			key.AddValueAndCalculate(100);
		assertEquals(-1, key.PixelsForChecking[0].value);
		// The tenth value completes a set: the mean of nine 100s and 105 is 100.5, and the key
		// stores 100.
		key.AddValueAndCalculate(105);
		assertEquals(100, key.PixelsForChecking[0].value);
		key.printLimits();
		// The logged right limit is 60, the x of the last of the seven pixels.
		assertTrue(ShadowLog.getLogsForTag("Camera").get(0).msg.endsWith("right:60"));
	}

	@Test
	public void decodeYUVTurnsNV21IntoOpaquePixelsAndRefusesAShortFrame() {
		// A 4x2 NV21 frame has 8 Y bytes and 4 interleaved V and U bytes, 12 in all.
		byte[] frame = new byte[4 * 2 * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		int[] out = new int[8];
		pianoRealityRevolution.decodeYUV(out, frame, 4, 2);
		for (int pixel : out)
			assertEquals(0xff, pixel >>> 24);
		try {
			// Eight bytes hold only the Y plane, so the decoder must throw.
			pianoRealityRevolution.decodeYUV(out, new byte[8], 4, 2);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void printRGBbyLocationLogsThePixelAtXAndY() {
		pianoRealityRevolution view = new pianoRealityRevolution(RuntimeEnvironment.getApplication());
		view.width = 4;
		view.height = 2;
		byte[] frame = new byte[12];
		Arrays.fill(frame, (byte) 128);
		Arrays.fill(frame, 0, 8, (byte) 30);
		// The Y plane is stored row by row, so index 1 * 4 + 3 = 7 is the pixel at x 3, y 1.
		frame[1 * 4 + 3] = 100;
		view.printRGBbyLocation(frame, 3, 1);
		assertTrue(ShadowLog.getLogsForTag("Camera").get(0).msg.contains("Y: 100,"));
	}

	@Test
	public void previewSizeAndPointHelpers() {
		pianoRealityRevolution view = new Host().view;
		Camera.Parameters parameters = view.mCamera.getParameters();
		shadowOf(parameters).addSupportedPreviewSize(800, 480);
		shadowOf(parameters).addSupportedPreviewSize(1280, 720);
		shadowOf(parameters).addSupportedPreviewSize(240, 160);
		// Of the three supported sizes, 1280x720 is expected as the largest and 240x160 as the
		// smallest.
		assertArrayEquals(new int[] {1280, 720}, view.getMaximumPreviewSize(parameters));
		assertArrayEquals(new int[] {240, 160}, view.getMinimumPreviewSize(parameters));

		Vector<Point> border = new Vector<Point>(Arrays.asList(new Point(5, 9), new Point(6, 8), new Point(8, 4)));
		assertTrue(view.findPointWithMinY(border).isEquals(new Point(8, 4)));
		assertTrue(view.findPointWithMaxY(border).isEquals(new Point(5, 9)));
		Vector<Point> scaled = pianoRealityRevolution.scaledVec(border, 2, 4);
		assertEquals(2, scaled.size());
		// With x divided by 4 and y by 2 in integer steps, (5, 9) and (6, 8) both become (1, 4),
		// so only one is kept, and (8, 4) becomes (2, 2).
		assertTrue(scaled.get(0).isEquals(new Point(1, 4)) && scaled.get(1).isEquals(new Point(2, 2)));
	}
}
