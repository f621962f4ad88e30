package Piano.Reality;

import android.hardware.Camera;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here, with a stand-in for the camera, a device: each
 * picture given in -Dpictures (PNG or JPEG, comma separated) is scaled to the preview size that
 * the app last set on the camera, turned into an NV21 frame and handed to the app's preview
 * callback. The view is touched once after the first picture is first shown, as a user does once
 * the phone is in place, and the first picture is handed again until the keys are parsed or
 * learning gives up; then each further picture is one frame. The sounds that the app played are
 * printed after each picture.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws IOException {
		// Throws NullPointerException when -Dpictures is not set.
		String[] pictures = System.getProperty("pictures").split(",");
		Host host = new Host();
		System.out.println("started: preview " + host.previewSize().width + "x" + host.previewSize().height);
		show(host, pictures[0]);
		host.touch();
		System.out.println("touch: " + host.played());
		// Keeps showing the first picture while learning can still succeed. Stops once the keys
		// are parsed or learning has given up.
		while (!host.view.canPlay && (host.view.CanLearn || host.view.learned))
			show(host, pictures[0]);
		// Lets the opening sounds finish before reading them.
		Host.sleep(1000);
		System.out.println("keys ready: " + host.played());
		for (int p = 1; p < pictures.length; p++)
			show(host, pictures[p]);
		host.leave();
		System.out.println("left: " + host.played());
	}

	static void show(Host host, String picture) throws IOException {
		// Read for each picture, as the preview size changes once the app has learned.
		Camera.Size size = host.previewSize();
		host.frame(nv21(ImageIO.read(new File(picture)), size.width, size.height));
		List<String> played = host.played();
		System.out.println(picture + " at " + size.width + "x" + size.height + ": " + played);
	}

	/** The picture scaled to width x height, as an NV21 frame: Y, then V and U for each 2x2 block. */
	static byte[] nv21(BufferedImage picture, int width, int height) {
		BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = scaled.createGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		graphics.drawImage(picture, 0, 0, width, height, null);
		graphics.dispose();
		// Y plane, then VU pairs. Width and height are taken as even.
		byte[] frame = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				int rgb = scaled.getRGB(x, y), r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
				// BT.601 luma weights.
				frame[y * width + x] = (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
				if (x % 2 == 0 && y % 2 == 0) {
					// Each chroma row holds width bytes, V then U, shared by two picture rows.
					int vu = width * height + (y / 2) * width + x;
					// Clamped because pure red rounds 255.5 up to 256. The low end never goes
					// below 0.
					frame[vu] = (byte) Math.min(255, Math.round(0.5 * r - 0.4187 * g - 0.0813 * b + 128));
					frame[vu + 1] = (byte) Math.min(255, Math.round(-0.1687 * r - 0.3313 * g + 0.5 * b + 128));
				}
			}
		return frame;
	}
}
