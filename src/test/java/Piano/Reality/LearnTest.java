/*
 * Tests learning. A touch starts it, a 1280x720 drawing is learned, and the preview then drops to
 * 240x160, where the keys are parsed over 11 frames before playing can start. The helpers learning
 * and ready build each stage so that other test classes can reuse them. Touches cancel or restart
 * learning, and each test checks the prompts that were played.
 */
package Piano.Reality;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LearnTest {
	/** Welcomed, touched, and handed the drawing: the frame that learning runs on. */
	static Host learning(byte[] drawing) {
		// The first blank frame brings the welcome prompt, and the touch then asks the user to
		// wait.
		Host host = new Host();
		host.frame(Frames.paper(1280, 720));
		host.touch();
		// played() returns the names in alphabetical order and clears them, so later checks see
		// only new sounds.
		assertEquals(Arrays.asList("pleasewait", "postionthephone"), host.played());
		host.frame(drawing);
		return host;
	}

	/** Learned, then the 11 frames at 240x160 that the keys are parsed on, and the opening. */
	static Host ready(int keys, boolean controlKeys) {
		Host host = learning(Frames.piano(keys, controlKeys));
		// Parsing needs 11 frames. keysAreReadyOnTheEleventhFrame checks this count.
		for (int f = 0; f < 11; f++)
			host.frame(Frames.paper(240, 160));
		// Waits up to 500 tries of 10 ms, about 5 seconds, for the opening prompt, so that tests
		// start with the keys ready.
		for (int wait = 0; wait < 500 && !host.sounds().wasResourcePlayed(R.raw.youmaystartplaying); wait++)
			Host.sleep(10);
		return host;
	}

	@Test
	public void learnsASevenKeyDrawing() {
		Host host = learning(Frames.piano(7, false));
		assertTrue(host.view.learned);
		assertEquals(7, host.view.numberOfKeys);
		// Twelve is 7 white keys plus the 5 black keys that Frames.piano draws after white keys 1,
		// 2, 3, 5 and 6.
		assertEquals(12, host.view.NewKeyLimits.size());
		// After learning, the preview is set to the smallest size for parsing.
		assertEquals(240, host.previewSize().width);
		assertEquals(160, host.previewSize().height);
		assertEquals(Collections.emptyList(), host.played());
	}

	@Test
	public void learnsAFourteenKeyDrawing() {
		Host host = learning(Frames.piano(14, false));
		assertEquals(14, host.view.numberOfKeys);
		// Fourteen white keys get 10 black ones, because Frames.piano skips a black key after the
		// 4th and 7th white key of each octave.
		assertEquals(14 + 10, host.view.NewKeyLimits.size());
	}

	@Test
	public void aBlankPageAsksToCheckTheDrawing() {
		// A page with no piano makes learning fail.
		Host host = learning(Frames.paper(1280, 720));
		assertFalse(host.view.learned);
		assertFalse(host.view.CanLearn);
		assertEquals(Arrays.asList("pleasecheckyourdrawing"), host.played());
	}

	@Test
	public void keysAreReadyOnTheEleventhFrame() {
		Host host = learning(Frames.piano(7, false));
		for (int f = 0; f < 10; f++)
			host.frame(Frames.paper(240, 160));
		// After ten parsing frames the keys are not yet ready.
		assertFalse(host.view.canPlay);
		host.frame(Frames.paper(240, 160));
		assertTrue(host.view.canPlay);
		assertEquals(5, host.view.numberOfBlackKeys);
		// The pause lets the opening notes c, e and g and the start prompt finish.
		Host.sleep(1500);
		assertEquals(Arrays.asList("piano_c", "piano_e", "piano_g", "youmaystartplaying"), host.played());
	}

	@Test
	public void aKeyWithNoPixelsStartsLearningAgain() {
		Host host = learning(Frames.piano(7, false));
		host.view.NewKeyLimits.elementAt(7).clear(); // a black key whose white neighbours leave no gap
		for (int f = 0; f < 11; f++)
			host.frame(Frames.paper(240, 160));
		// A key left with no pixels sends the app back to learning with the full 1280x720 preview.
		assertFalse(host.view.learned);
		assertEquals(1280, host.previewSize().width);
		assertEquals(Arrays.asList("postionthephone", "stopping"), host.played());
	}

	@Test
	@Config(shadows = Host.StoppedSounds.class)
	public void aTouchStopsThePromptThatPlays() {
		Host host = new Host();
		host.frame(Frames.paper(1280, 720));
		// The touch arrives while the welcome prompt is still playing.
		host.touch();
		// Robolectric's sound pool starts every sound as stream 1.
		assertEquals(Arrays.asList(1), ((Host.StoppedSounds) host.sounds()).stopped);
	}

	@Test
	public void aWhiteKeyPlaysOncePerPress() {
		Host host = ready(7, false);
		// Clears the opening sounds so that only the key's own sound is counted.
		host.played();
		byte[] press = Frames.fingers(host.view.myWhiteKeys[2]);
		host.frame(press);
		assertEquals(Arrays.asList("piano_g"), host.played());
		// A key held over consecutive frames does not sound again.
		host.frame(press);
		assertEquals(Collections.emptyList(), host.played());
		// A frame without the finger releases the key, so the next press plays it again.
		host.frame(Frames.paper(240, 160));
		host.frame(press);
		assertEquals(Arrays.asList("piano_g"), host.played());
	}

	@Test
	public void aBlackKeyPlaysItsNoteAndNotItsWhiteNeighbours() {
		Host host = ready(7, false);
		host.played();
		int[][] white = host.view.myWhiteKeys;
		// With 7 keys, black key 3 sits between white keys 4 and 5, so all three are covered at
		// once and only the black note should sound.
		host.frame(Frames.fingers(host.view.myBlackKeys[3], white[4], white[5]));
		assertEquals(Arrays.asList("piano_dd"), host.played());
	}

	@Test
	public void aTouchAfterLearningStartsAgain() {
		Host host = ready(7, false);
		host.played();
		// Touching after the keys are ready drops the learned piano and returns to the full
		// preview.
		host.touch();
		assertFalse(host.view.learned);
		assertEquals(1280, host.previewSize().width);
		assertEquals(720, host.previewSize().height);
		assertEquals(Arrays.asList("postionthephone", "stopping"), host.played());
	}

	@Test
	public void aTouchWhileLearningCancelsIt() {
		Host host = new Host();
		host.frame(Frames.paper(1280, 720));
		host.touch();
		host.played();
		// 13 keys are no piano: learning tries every threshold, which takes far longer than a touch.
		shadowOf(host.view.mCamera).invokePreviewCallback(Frames.piano(13, false));
		// This touch lands while the learning run started by the frame above is still computing.
		host.touch();
		// Waits for the cancelled run to end before checking.
		host.settle();
		// Only the prompt from the first touch remains, because the sounds were cleared after it.
		assertEquals(Arrays.asList("pleasewait"), host.played());
		assertTrue(host.view.CanLearn);
		// The app is still able to learn, so the next good drawing is learned at once.
		host.frame(Frames.piano(7, false));
		assertTrue(host.view.learned);
	}
}
