package Piano.Reality;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

/**
 * Runs the app as its host does under Robolectric: the activity, the view's surface, touches, and
 * the camera, which is a device: this stands in for it by handing the app's preview callback the
 * frames it is given. Also tells which sounds the app played.
 */
class Host {
	final MyPianoRealityRevolution activity;
	final pianoRealityRevolution view;
	final FakeSurfaceHolder holder;

	Host() {
		activity = Robolectric.buildActivity(MyPianoRealityRevolution.class).create().start().resume().get();
		// The app's view is the only child of the content frame.
		view = (pianoRealityRevolution) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		holder = shadowOf(view).getFakeSurfaceHolder();
		// Makes the surface, so the app opens its camera before any test goes on.
		enter();
	}

	/** The window makes the view's surface, as at the start or on coming back to the app. */
	void enter() {
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		holder.emitSurfaceChanged(PixelFormat.OPAQUE, 1280, 720);
	}

	/** The preview size that the app last set on the camera. */
	Camera.Size previewSize() {
		return view.mCamera.getParameters().getPreviewSize();
	}

	/** Hands one preview frame to the app, then waits for a learning run that it started to end. */
	void frame(byte[] nv21) {
		// The callback runs on this thread. A learning run it starts may go on in the background,
		// hence the wait.
		shadowOf(view.mCamera).invokePreviewCallback(nv21);
		settle();
	}

	void settle() {
		// Gives up after 30 s, so a stuck run fails an assertion instead of hanging.
		long end = System.currentTimeMillis() + 30000;
		while (view.computing && System.currentTimeMillis() < end)
			sleep(5);
	}

	void touch() {
		// One ACTION_DOWN at (10, 10) counts as the user's touch.
		MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	void leave() {
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceDestroyed(holder);
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	SoundPool soundPool() {
		try {
			// The pool is private in appSounds, so it is read by reflection. A renamed field fails
			// here with AssertionError.
			Field soundPool = appSounds.class.getDeclaredField("soundPool");
			soundPool.setAccessible(true);
			return (SoundPool) soundPool.get(view.appsounds);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	ShadowSoundPool sounds() {
		return shadowOf(soundPool());
	}

	/** Robolectric's sound pool, which also keeps the streams that the app stops. */
	@Implements(SoundPool.class)
	public static class StoppedSounds extends ShadowSoundPool {
		/**
		 * Stream ids passed to stop, in call order.
		 */
		final List<Integer> stopped = new ArrayList<Integer>();

		@Implementation
		protected void stop(int streamID) {
			stopped.add(streamID);
		}
	}

	/** The names of the sounds played since the last call, sorted, once per play. */
	List<String> played() {
		ShadowSoundPool sounds = sounds();
		List<String> names = new ArrayList<String>();
		for (Field raw : R.raw.class.getFields()) {
			try {
				// A sound played twice in one frame appears twice.
				for (int n = sounds.getResourcePlaybacks(raw.getInt(null)).size(); n > 0; n--)
					names.add(raw.getName());
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		// Clears the record, so each call reports only the plays since the previous call.
		sounds.clearPlayed();
		// Sorted, so sounds played in the same frame compare in a fixed order.
		Collections.sort(names);
		return names;
	}
}
