/*
 * Tests how the app starts, leaves and comes back under Robolectric. Starting opens the camera at
 * 1280x720 and takes a wake lock, and the first frame brings the welcome prompt. Leaving releases
 * the camera, the wake lock and the sound pool, and entering again reloads the sounds. Each step
 * is driven through Host's surface callbacks and preview frames.
 */
package Piano.Reality;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.SoundPool;
import android.os.PowerManager;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startsTheCameraAndWelcomesOnTheFirstFrame() {
		Host host = new Host();
		// The pianoRealityRevolution view is the activity's only content.
		assertSame(host.view, ((ViewGroup) host.activity.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(shadowOf(host.view.mCamera).isPreviewing());
		assertEquals(1280, host.previewSize().width);
		assertEquals(720, host.previewSize().height);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The first frame installs the touch listener and plays the welcome prompt, even though
		// its 800x480 size differs from the preview's.
		host.frame(Frames.paper(800, 480));
		assertEquals(2, host.view.previewMode);
		assertSame(host.view.myTouchListener, shadowOf(host.view).getOnTouchListener());
		assertEquals(Arrays.asList("postionthephone"), host.played());
	}

	@Test
	public void everySoundIdNamesItsResource() throws Exception {
		Host host = new Host();
		for (Field raw : R.raw.class.getFields())
			assertEquals(raw.getName(), host.activity.getResources().getResourceEntryName(raw.getInt(null)));
	}

	@Test
	public void leavingReleasesTheCameraTheWakeLockAndTheSounds() throws Exception {
		Host host = new Host();
		Camera camera = host.view.mCamera;
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		// Destroying the surface should stop the preview and release the camera, the wake lock and
		// the sound pool.
		host.leave();
		ShadowCamera shadowCamera = shadowOf(camera);
		assertFalse(shadowCamera.isPreviewing());
		assertTrue(shadowCamera.isReleased());
		assertFalse(wakeLock.isHeld());
		assertTrue(released(host.soundPool()));
	}

	@Test
	public void comingBackLoadsTheSoundsAgain() throws Exception {
		Host host = new Host();
		host.leave();
		// Creating the surface again should load a new sound pool, so the welcome prompt plays
		// once more.
		host.enter();
		assertFalse(released(host.soundPool()));
		host.frame(Frames.paper(1280, 720));
		assertEquals(Arrays.asList("postionthephone"), host.played());
	}

	static boolean released(SoundPool sounds) throws Exception {
		// The test treats a zero mState, read by reflection from SoundPool's superclass, as a
		// released pool.
		Field state = SoundPool.class.getSuperclass().getDeclaredField("mState");
		state.setAccessible(true);
		return state.getInt(sounds) == 0;
	}
}
