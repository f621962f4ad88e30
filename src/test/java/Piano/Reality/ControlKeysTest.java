/*
 * Tests the three control keys drawn under the piano, which record, stop, play back and clear a
 * track. Each test learns a drawing through LearnTest.ready, hands 240x160 frames with fingertips
 * over chosen keys, and checks the sorted names of the sounds played after each frame.
 */
package Piano.Reality;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlKeysTest {
	/**
	 * Indexes into host.view.myControlKeys, as these tests use them.
	 */
	static final int PLAY = 0, STOP = 1, RECORD = 2;

	/**
	 * Hands one frame with a fingertip over each given key and returns the sounds played since the
	 * last call. With no keys it hands blank paper, which still moves a playing track on by one
	 * step.
	 */
	static List<String> press(Host host, int[]... keys) {
		host.frame(Frames.fingers(keys));
		return host.played();
	}

	@Test
	public void recordsStopsPlaysBackAndClears() {
		Host host = LearnTest.ready(7, true);
		assertTrue(host.view.ControlKeysFound);
		assertTrue(host.played().contains("controlkeysfound"));
		int[][] white = host.view.myWhiteKeys, black = host.view.myBlackKeys, control = host.view.myControlKeys;
		assertEquals(Arrays.asList("recording"), press(host, control[RECORD]));
		assertEquals(Arrays.asList("piano_b"), press(host, white[0]));
		assertEquals(Collections.emptyList(), press(host));
		assertEquals(Arrays.asList("piano_aa"), press(host, black[0]));
		assertEquals(Arrays.asList("stop"), press(host, control[STOP]));
		// Four frames follow the record press here: the white key, an empty frame, the black key
		// and the stop press.
		assertEquals(4, host.view.playBackLength);
		assertEquals(Arrays.asList("play"), press(host, control[PLAY]));
		// Playback repeats the four recorded steps of b, nothing, aa and nothing, and two rounds
		// show that the track loops.
		for (int round = 0; round < 2; round++) {
			assertEquals(Arrays.asList("piano_b"), press(host));
			assertEquals(Collections.emptyList(), press(host));
			assertEquals(Arrays.asList("piano_aa"), press(host));
			assertEquals(Collections.emptyList(), press(host));
		}
		// The stop frame still plays the track's next step, piano_b, before it stops.
		assertEquals(Arrays.asList("piano_b", "stop"), press(host, control[STOP]));
		press(host);
		// A stop press while nothing plays or records empties the track.
		assertEquals(Arrays.asList("cleared"), press(host, control[STOP]));
		assertEquals(0, host.view.playBackLength);
		assertTrue(host.view.PlayBack.isEmpty());
	}

	@Test(timeout = 60000)
	public void aTrackOfWhiteNotesOnlyPlaysOneRoundAFrame() {
		Host host = LearnTest.ready(7, true);
		int[][] white = host.view.myWhiteKeys, control = host.view.myControlKeys;
		press(host, control[RECORD]);
		press(host, white[0]);
		press(host, white[1]);
		// The white key pressed in the same frame as stop is still recorded.
		assertEquals(Arrays.asList("piano_g", "stop"), press(host, white[2], control[STOP]));
		press(host, control[PLAY]);
		// played() sorts the names, so the three notes are in alphabetical order here, not in the
		// order they sounded.
		assertEquals(Arrays.asList("piano_a", "piano_b", "piano_g"), press(host));
	}

	@Test(timeout = 60000)
	public void learningEndsWithASmallMarkUnderThePiano() {
		byte[] drawing = Frames.piano(7, false);
		// A 12 by 12 pixel box under the piano is too small to count as control keys, yet learning
		// still succeeds.
		Frames.box(drawing, 630, 540, 642, 552);
		Host host = LearnTest.learning(drawing);
		assertTrue(host.view.learned);
		assertFalse(host.view.ControlKeysFound);
	}
}
