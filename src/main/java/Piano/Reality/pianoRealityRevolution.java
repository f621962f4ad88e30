/*
 * Turns a camera preview into a paper piano. It finds a drawn keyboard of 7 or 14 white keys in
 * one NV21 frame, then on each later frame compares one chroma sample per key with that key's
 * running baseline and plays a note when the sample rises. A touch sets CanLearn, and the next
 * frame hands its bytes to a Learn thread that tries thresholds, traces the outline and keys
 * (SmartFindBorders, checkForProperPiano, allPxlsForPress, Scaling), looks for three control keys
 * and restarts the preview at 240x160. The eleventh frame after that restart goes to parceKeys,
 * which picks each sample pixel and its baseline and sets canPlay; from then on each frame checks
 * keys, plays or records a track and checks the control keys. The fields width and height drive
 * all pixel indexing and switch from the detection size to 240x160 on success, so steps that read
 * the detection frame must come before that switch.
 */
package Piano.Reality;

import android.content.Context;
import android.hardware.Camera;
import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

/**
 * Camera preview view that finds a drawn keyboard in the frame, then plays a sound for each key
 * whose Cb value rises. Frame callbacks and the learning thread share these fields with no
 * locking but the view's own around the camera's restart and release; the computing flag alone
 * keeps a second frame out while one is being handled.
 */
public class pianoRealityRevolution extends SurfaceView implements SurfaceHolder.Callback {
private static final String TAG = "Camera";
/**
 * Set by the Learn thread once a 7- or 14-key piano is found; restart, surfaceChanged,
 * surfaceCreated and surfaceDestroyed clear it, which sends the callback back to waiting for a
 * touch.
 */
boolean learned = false;
/**
 * Set by a touch to request a learning pass on the next free frame; cleared by restart and by a
 * failed pass.
 */
boolean CanLearn = false;
SurfaceHolder mHolder; 
Camera mCamera;
int [] maxPreviewSize;
int [] minPreviewSize;
PowerManager pm;
PowerManager.WakeLock wl;
/**
 * Frames since the preview last started; parceKeys runs only when this reaches 11, so every
 * preview resize also zeroes it.
 */
int frameCount = 0;
/**
 * Set from 0 to 3 from the first frame's byte count; it selects the detection size in setSizes and
 * the scaling formulas, and it stays 0 (1280x720) if the count matches no case.
 */
int previewMode;
/**
 * Used for every pixel index: the detection size from setSizes while learning, then 240x160 once a
 * piano is found.
 */
int width;
int height;
/**
 * Number of entries the playback loop cycles through; it is fixed when a recording stops, and
 * while it is zero the play key does not start playback.
 */
int playBackLength = 0;
boolean canPlay = false;
boolean computing = false;
boolean Playing = false;
boolean Recording = false;
/**
 * True once this frame appended a note while recording, so the silent-frame marker (0,0) is
 * appended only for frames that added none.
 */
boolean notePlayed = false;
boolean Stopped=true;
boolean ControlKeysFound = false;
/**
 * Set by a touch while learning runs, to end the Learn threshold loop early; Learn clears it when
 * the loop ends.
 */
boolean Reset = false;
/**
 * Set when the surface goes away; it stops a running Learn loop and tells surfaceCreated to
 * rebuild the released sounds.
 */
boolean Destroyed = false;
boolean welcomed = false;
int numberOfKeys;
/**
 * Brightness cut for every tracer and crawler, in the packed gray form getValueByLocation returns,
 * so a found threshold is negative and zero marks a failed read.
 */
int Threshold;
/**
 * One row of eight ints per white key, laid out as labelled in parceKeys; a neighbouring black key
 * sets [3] to 1 on its press and to 3 on its release, and [7] requests a note on this frame.
 */
int [][] myWhiteKeys;
int numberOfBlackKeys;
/**
 * Tag of the current recorded entry: 0 is a silent frame, 1 a white key and 2 a black key; the
 * entry's y holds the key index.
 */
int playBackKind=0;
TouchListener myTouchListener;
appSounds appsounds = new appSounds();
int jump;
/**
 * Sample-pixel rows in 240x160 coordinates, white keys first and black keys after them; parceKeys
 * relies on that order.
 */
Vector <Vector <Point>> NewKeyLimits;
/**
 * Three rows laid out like the key rows, in the order they were found scanning left to right:
 * index 0 plays, 1 stops or clears, 2 records.
 */
int [][] myControlKeys;
/**
 * Sample-pixel rows in detection-frame coordinates, before scaling.
 */
Vector <Vector <Point>> KeyLimits;
/**
 * One entry per played key plus a (0,0) for each silent frame, so playback keeps the timing in
 * frames.
 */
Vector <Point> PlayBack = new Vector<Point>();
int [][] myBlackKeys;
int fr;
boolean isStart;
/**
 * Read modulo playBackLength, so playback wraps to the first entry and repeats until stopped.
 */
int PlayBackIterator = 0 ;

/**
 * Loads every sound, takes a screen-dim wake lock that surfaceDestroyed releases, and fixes the
 * surface at 1280x720; the touch listener is attached only once frames arrive.
 */
public pianoRealityRevolution(Context context) {
	super(context);
	addSounds();
	pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
	wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
	wl.acquire();
	myTouchListener = new TouchListener();
	mHolder = getHolder();
	this.mHolder.setFixedSize(1280, 720);
	mHolder.addCallback(this);
	mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
}

/**
 * White notes use ids 1 to 7, black notes 8 to 12 and voice prompts 30 to 42. The callback plays
 * white key j as j%7+1, so key 0 gets id 1 (piano_b) and key 6 gets id 7 (piano_c); black key j
 * plays j%5+8, so black key 0 gets id 8 (piano_aa).
 */
private void addSounds() {
	appsounds.addSound(7, R.raw.piano_c, this.getContext());
	appsounds.addSound(6, R.raw.piano_d, this.getContext());
	appsounds.addSound(5, R.raw.piano_e, this.getContext());
	appsounds.addSound(4, R.raw.piano_f, this.getContext());
	appsounds.addSound(3, R.raw.piano_g, this.getContext());
	appsounds.addSound(2, R.raw.piano_a, this.getContext());
	appsounds.addSound(1, R.raw.piano_b, this.getContext());
	appsounds.addSound(8, R.raw.piano_aa, this.getContext());
	appsounds.addSound(9, R.raw.piano_gg, this.getContext());
	appsounds.addSound(10, R.raw.piano_ff, this.getContext());
	appsounds.addSound(11, R.raw.piano_dd, this.getContext());
	appsounds.addSound(12, R.raw.piano_cc, this.getContext());
	appsounds.addSound(30, R.raw.record, this.getContext());
	appsounds.addSound(31, R.raw.recording, this.getContext());
	appsounds.addSound(32, R.raw.stop, this.getContext());
	appsounds.addSound(33, R.raw.stopping, this.getContext());
	appsounds.addSound(34, R.raw.play, this.getContext());
	appsounds.addSound(35, R.raw.playing, this.getContext());
	appsounds.addSound(36, R.raw.pleasewait, this.getContext());
	appsounds.addSound(37, R.raw.keysfound, this.getContext());
	appsounds.addSound(38, R.raw.controlkeysfound, this.getContext());
	appsounds.addSound(39, R.raw.youmaystartplaying, this.getContext());
	appsounds.addSound(40, R.raw.cleared, this.getContext());
	appsounds.addSound(41, R.raw.postionthephone, this.getContext());
	appsounds.addSound(42, R.raw.pleasecheckyourdrawing, this.getContext());
}                      

public void surfaceCreated(SurfaceHolder holder) {
 // The Surface has been created, acquire the camera and tell it where
 // to draw.
   mCamera = Camera.open();
   Camera.Parameters parameters = mCamera.getParameters();
   frameCount = 0;
   if (Destroyed) { // the sounds were released with the last surface.
	   appsounds = new appSounds();
	   addSounds();
   }
   Destroyed = false;
   // A new surface makes the callback wait for a new learning pass before it checks any key.
   learned = false;
   computing = false;
   canPlay = false;
   parameters.setPreviewSize(1280, 720);
   mCamera.setParameters(parameters);
   try {
	   mCamera.setPreviewCallback(new Camera.PreviewCallback() {
		// runs on every preview frame: piano recognition, then key press detection.
		public void onPreviewFrame(final byte[] data, Camera camera) {
			frameCount++;
			// Only the first frame ever handled does this setup, since welcomed is never cleared:
			// previewMode comes from the buffer length and touches start being handled.
			if(!welcomed) {
				setPreviewMode(data);
				setOnTouchListener(myTouchListener);
				welcome();
			}
			if (!computing){
			// Learning starts only after a touch; computing then stays set until the Learn thread
			// finishes, so frames in between are skipped.
			if (learned == false && CanLearn == true){
				computing = true;
				Learn(data);} 
			else {
				if (learned == true ){
					computing = true;
					// The keys are parsed only on the eleventh frame after the preview restarts at
					// the reduced size, so the first frames at the new size are skipped. If any
					// key has no sampling pixels, the learning starts again.
					if (frameCount==11)
						if (parceKeys(data,NewKeyLimits) == 0)
							restart();
					if (canPlay) {
						// Black keys are checked before white ones because a black press or
						// release writes [3] on its two white neighbours, and the white check in
						// the same frame reads that flag to skip them. [7] is cleared first so
						// that a note sounds only on the frame in which its press is seen.
						for (int j=0;j<numberOfBlackKeys;j++){
							myBlackKeys[j][7]=0;
							NewCheckKeyForPressing(data, j, 1);
						}
						for (int j=0;j<numberOfKeys;j++) {
							myWhiteKeys[j][7]=0;
							NewCheckKeyForPressing(data, j, 0);
						}
						// Playback mode: plays the recorded track.
						if (Playing) {
							playBackKind = PlayBack.elementAt(PlayBackIterator%playBackLength).x;
							// Each frame consumes one recorded frame. For the track
							// (1,2),(1,4),(2,0),(0,0), case 1 marks white keys 2 and 4 and stops
							// at index 2, whose tag is 2; control falls into case 2, which marks
							// black key 0 and leaves the iterator at 3. On the next frame the
							// (0,0) entry moves the iterator to 4, which wraps to 0. Case 2 takes
							// at most one black entry per frame.
							switch (playBackKind) {
							
							case 0  : {
								PlayBackIterator++;
								break;								
							}
							case 1 : {
								// The loop ends after one round, for a track made only of white
								// entries.
								int start = PlayBackIterator;
								while (playBackKind==1 && PlayBackIterator-start < playBackLength) {
									myWhiteKeys[PlayBack.elementAt(PlayBackIterator%playBackLength).y][7] = 1;
									PlayBackIterator++;
									playBackKind = PlayBack.elementAt(PlayBackIterator%playBackLength).x;
								}
							}
							// Case 1 has no break, so control arrives here with playBackKind
							// already naming the next entry; the test leaves a following white or
							// silent entry for the next frame.
							case 2 : {
								if (playBackKind==2) {
									myBlackKeys[PlayBack.elementAt(PlayBackIterator%playBackLength).y][7] = 1;
									PlayBackIterator++;
									playBackKind = PlayBack.elementAt(PlayBackIterator%playBackLength).x;
								}
								break;
							}
							}
						}
						for (int j=0;j<numberOfKeys;j++) 
							if (myWhiteKeys[j][7]==1) {
								appsounds.play(j%7+1, false);
								// Playback marks are not recorded again, because starting playback
								// clears Recording.
								if (Recording) {
									PlayBack.addElement(new Point(1,j));
									notePlayed = true;
								}
							}
						for (int j=0;j<numberOfBlackKeys;j++) 
							if (myBlackKeys[j][7]==1) {
								appsounds.play((j%5)+8, false);
								if (Recording) {
									PlayBack.addElement(new Point(2,j));
									notePlayed = true;
								}
							}
						// Silent-frame markers are added only here, so they appear only when the
						// control keys exist, and recording can start only from a control key.
						if (ControlKeysFound) { 
							if (Recording && !notePlayed) 
								PlayBack.addElement(new Point(0,0));
							notePlayed = false;
							CheckControlKeysForPressing(data);
						}
					}
					// Cleared after the whole frame is handled; on the learning branch the Learn
					// thread clears it instead.
					computing = false;
					
				}
			}
		 	}
		}
	   });
   		   mCamera.setPreviewDisplay(holder);

   		   }
   	 catch (IOException e) {
   		 // If the preview display cannot be set, the camera is released and left null, and
   		 // surfaceDestroyed then skips its cleanup.
   		 mCamera.release();
       mCamera = null;
   	 } 
}

/**
 * Setting Destroyed ends a running Learn loop and makes the next surfaceCreated reload the sounds
 * released here; surfaceChanged acquires the wake lock again if it was released here.
 */
public synchronized void surfaceDestroyed(SurfaceHolder holder) {
 // Surface will be destroyed when we return, so stop the preview.
	if (mCamera != null) {
		Destroyed = true;
		mCamera.stopPreview();
		mCamera.setPreviewCallback(null);
		wl.release();
		appsounds.release();
		mCamera.release();
		frameCount=0;
		isStart = false;
		mCamera = null;
		learned = false;
		canPlay = false;
	}
 
}

/**
 * Each case is an NV21 byte count of width*height*3/2; for example, 1280*720*3/2 = 1382400 gives
 * mode 0. A length that matches no case leaves previewMode unchanged.
 */
private void setPreviewMode(byte[] data) {
	int buffSize = data.length;
	switch(buffSize) {
	case 497664 : {
		previewMode = 1; // 768*432
		break;
	}
	case 518400 : {
		previewMode = 3; // 720*480
		break;
	}
	case 1382400 : {
		previewMode = 0; // 1280*720
		break;
	}
	case 576000 : {
		previewMode = 2; //800*480
		break;
	}
	}
}

public void welcome() {
	appsounds.play(41, false); // please position the phone...
	welcomed = true;
}

/**
 * Runs detection on a new thread with this one frame's bytes. Threshold fractions go outward from
 * the middle (0.5, 0.45, 0.4, 0.6 and so on), and each fraction gets a full SmartFindBorders pass
 * until one succeeds, the surface is destroyed, a touch sets Reset, or all 19 fractions are used.
 */
public void Learn(final byte [] myData){
	new Thread(new Runnable() {
		
		public void run() {
			boolean thrown = false;
			// A previous success may have left width and height at 240x160, so the detection size
			// is restored before any pixel is read.
			setSizes();
			double[] ThresholdFractionArray = 
				{0.5,0.45,0.4,0.6,0.55,0.35,0.3,0.7,0.65,0.25,0.2,0.8,0.75,0.15,0.1,0.9,0.85,0.05,0.95};
			int ThresholdFractionIterator = 0;
			while ((learned == false) && (Destroyed == false) && Reset == false &&
				(ThresholdFractionIterator < ThresholdFractionArray.length)) {
				Threshold = NewGetThreshold(myData,width/2, (float) ThresholdFractionArray[ThresholdFractionIterator]);
				// A zero threshold means a sample fell outside the frame, so the pass ends as a
				// failure.
				if (Threshold == 0){
					thrown = true;
					break;
				}
				int x = SmartFindBorders(myData);
				if (x == 1)
					learned = true;
				else ThresholdFractionIterator++;
			}
			// Cleared so that a later touch can interrupt the next pass.
			Reset = false;
			synchronized (pianoRealityRevolution.this) { // surfaceDestroyed may not release the camera meanwhile.
			if ((learned == true) && (Destroyed == false)) {
			mCamera.stopPreview();
			Camera.Parameters parameters = mCamera.getParameters();
			// SmartFindBorders has set width and height to 240x160, so the preview restarts at
			// that size; frameCount is zeroed so parceKeys waits for the eleventh frame at the new
			// size.
			parameters.setPreviewSize(width, height);
			frameCount = 0;
			mCamera.setParameters(parameters);
			mCamera.startPreview();
			} 
			}
			if (learned == false) {
				// The check-your-drawing prompt plays only when every fraction failed or a read
				// fell outside the frame, not when Reset or Destroyed cut the loop short; CanLearn
				// is cleared in either case, so another touch is needed.
				if (thrown || ThresholdFractionIterator == ThresholdFractionArray.length) {
					appsounds.play(42, false);
				}
				CanLearn = false;
			}
		// Clearing computing here, not in the callback, keeps frames from being handled while the
		// search runs.
		computing = false;
	}
	}).start();
}

/**
 * A previewMode outside 0 to 3 leaves width and height unchanged.
 */
private void setSizes() { 
	switch (previewMode) {
	case 0 : {
		width = 1280;
		height = 720;
		break;
	}
	case 1 : {
		width = 768;
		height = 432;
		break;
	}
	case 2 : {
		width = 800;
		height = 480;
		break;
	}
	case 3 : {
		width = 720;
		height = 480;
		break;
	}
	}
}

/**
 * Moves each sample row 15 percent of the way toward the middle row. With height 160 the middle is
 * 80, so y = 20 becomes 20 + 0.15*60 = 29. Because it reads height, it must run after height is
 * set to 160.
 */
public void setValuesForKeys() {
	float c = 0.15f; // beta factor for Y
	for (int i=0;i<NewKeyLimits.size();i++)
		for (int j=0;j<NewKeyLimits.elementAt(i).size();j++){
			NewKeyLimits.elementAt(i).elementAt(j).y += c*((height/2)-(NewKeyLimits.elementAt(i).elementAt(j).y));
		}
	
}
//--------------------------------------------------------------------------------------------------------------------------------
public int SmartFindBorders(byte[] myData) {
	boolean advanced = true;
	Vector <Vector<Point>> keys = new Vector<Vector<Point>>();
	Vector <Point> candidate = new Vector <Point> ();
	int tempHeight;
	int currentHeight=0;
	int x;
	 // From the top, crawls down past dark rows, then past the bright band, and backs up one row,
	 // landing on the last bright row above the first dark line.
	 currentHeight=NewFindEndOfColor(myData,width/2,
			 NewFindEndOfColor(myData,width/2,currentHeight,2, 1),2,-1)-1;
	while (advanced && currentHeight< height) {
		// The piano outline gets a step limit of width*10.
		candidate = NewSmartFindBoundaries(myData, new Point(width/2, currentHeight),width*10);
		if (IsClosedTrack(candidate)){
			keys = checkForProperPiano(myData, candidate);
			if (keys != null) {// a piano of 7 or 14 keys was found.
				numberOfKeys = keys.size();
				// Sample rows are built in detection coordinates, then scaled to 240x160 for the
				// reduced preview.
				KeyLimits = allPxlsForPress(keys);
				NewKeyLimits = Scaling(KeyLimits,720 , 1280, 160, 240);
				// FindControlKeys still reads the detection frame, so it must run before width and
				// height switch below.
				FindControlKeys(myData, candidate);
				width = 240;
				height = 160;
				setValuesForKeys();
				return 1;			
				}
		}
	tempHeight = currentHeight;
	// Otherwise the scan moves one row below the outline's lowest point on the centre column,
	// crosses the dark line if it lies on one, and stops at the last bright row before the next
	// line.
	currentHeight = Extremum(0, 1,width/2 ,candidate)+1; 
	x = ((getValueByLocation(myData, width/2, currentHeight) < Threshold) ? 1 : 0);
	switch (x) {
	case 1 : {
		currentHeight = NewFindEndOfColor(myData, width/2, currentHeight, 2, 1);
		currentHeight = NewFindEndOfColor(myData, width/2, currentHeight, 2, -1)-1;
		break;
	}
	case 0 : {
		currentHeight = NewFindEndOfColor(myData, width/2, currentHeight, 2, -1)-1;
		break;
	}
	}
	// If that step did not move down, the scan stops instead of tracing the same outline again.
	if (currentHeight <= tempHeight) {
		advanced = false;
		}
	}
	return 0;
}

/**
 * Looks below the piano for an enclosing outline and takes up to three bright regions inside it,
 * left to right, as control keys. Each key's centre is scaled to 240x160 and pulled toward row 80
 * like the piano keys. ControlKeysFound is set only when all three are found, and only then does
 * the callback check them.
 */
private void FindControlKeys(byte[] myData, Vector<Point> candidate) {
	Vector <Point> controlKey = new Vector <Point> ();
	int MinX = Extremum (0, -1, candidate);
	int MaxX = Extremum (0, 1, candidate);
	int x = (MinX + MaxX)/2;
	// From the piano outline's lowest point on its middle column, steps down while pixels are
	// bright, then backs up one row.
	int y = Extremum (0, 1, x, candidate);
	y = NewFindEndOfColor(myData, x, y, 2, -1)-1;
	if (y < height-1) {
		controlKey = NewSmartFindBoundaries(myData, new Point (x,y),width*8);
		if (controlKey.size() > 0)
			if (IsClosedTrack(controlKey) ) {
				MinX = Extremum (0, -1, controlKey)+1;
				MaxX = Extremum (0, 1, controlKey)-1;
				// The step is a twentieth of the outline width, and at least 1.
				int j = Math.max(1,(MaxX-MinX)/20);
				int tempY,maxY,minY,pointsIterator = 0, i;
				myControlKeys = new int[3][8];
				for (i=MinX+j;i<MaxX;i+=j) {
					maxY = Extremum (0, 1, i, controlKey);
					minY = Extremum (0, -1, i, controlKey);
					// Rows step by a sixth of this column's inside height, and by at least 1.
					int jj = Math.max(1,(maxY - minY)/6);
					for (int ii=minY+jj;ii<maxY;ii+=jj){
						if (getValueByLocation(myData, i, ii) > Threshold && pointsIterator < 3) {
							// Climbs to the top of this bright region and traces it from there.
							tempY = NewFindEndOfColor(myData, i, ii, 0, -1)+1;
							Vector<Point> vertical = NewSmartFindBoundaries(myData,new Point(i,tempY),width*8);
							// A region counts as a control key when its outline is under half the
							// length of the enclosing outline.
							if (controlKey.size() > 2*vertical.size()) {
								// The key's centre is taken as x halfway between its dark edges on
								// this row, then y halfway between its dark edges on that column.
								x = (NewFindEndOfColor(myData, i, ii, 1, -1) + NewFindEndOfColor(myData, i, ii, 3, -1))/2;
								y = (NewFindEndOfColor(myData, x, ii, 0, -1) + NewFindEndOfColor(myData, x, ii, 2, -1))/2;
								// Maps to 240x160 in whole blocks plus a fractional remainder. In
								// mode 0, x = 650 gives 650/16*3 = 120 plus 10/5.333 = 1.87, so
								// 121; y = 360 gives 360/9*2 = 80, which the 0.15 pull toward row
								// 80 leaves at 80.
								switch (previewMode) { // scaling based on 1280 X 720
								case 0 : {
									myControlKeys[pointsIterator][0] = (int)((x) / 16 * 3 + (x) % 16 / 5.33333333f); // width
									myControlKeys[pointsIterator][1] = (int)((y) / 9 * 2 + (y) % 9 / 4.5f); // height
									y = (int)((y) / 9 * 2 + (y) % 9 / 4.5f);
									myControlKeys[pointsIterator][1] = (int) (y + 0.15*(80-y)); // 0.15 BETA FACTOR!
									break;
								}
								case 1 : { // scaling based on 768 X 432
									myControlKeys[pointsIterator][0] = (int)((x) / 16 * 5 + (x) % 16 / 3.2f); // width
									myControlKeys[pointsIterator][1] = (int)((y) / 27 * 10 + (y) % 27 / 2.7f); // height
									y = (int)((y) / 27 * 10 + (y) % 27 / 2.7f);
									myControlKeys[pointsIterator][1] = (int) (y + 0.15*(80-y)); // 0.15 BETA FACTOR!
									break;
								}
								case 2 : { // scaling based on 800 X 480
									myControlKeys[pointsIterator][0] = (int)((x) / 10 * 3 + (x) % 10 / (10f/3)); // width
									myControlKeys[pointsIterator][1] = (int)((y) / 3 + (y) % 3 / 3f); // height
									y = (int)((y) / 3 + (y) % 3 / 3f);
									myControlKeys[pointsIterator][1] = (int) (y + 0.15*(80-y)); // 0.15 BETA FACTOR!
									break;
								}
								case 3 : { // scaling based on 720 X 480
									myControlKeys[pointsIterator][0] = (int)((x) / 3 + (x) % 3 / 3f); // width
									myControlKeys[pointsIterator][1] = (int)((y) / 3 + (y) % 3 / 3f); // height
									y = (int)((y) / 3 + (y) % 3 / 3f);
									myControlKeys[pointsIterator][1] = (int) (y + 0.15*(80-y)); // 0.15 BETA FACTOR!
									break;
								}
								}
								myControlKeys[pointsIterator][3] = 0; // pressed
								myControlKeys[pointsIterator][4] = 0; // lifted
								myControlKeys[pointsIterator][5] = 0; // sum
								myControlKeys[pointsIterator][6] = 0; // amount of samples
								myControlKeys[pointsIterator][7] = 0; // Play - should I play the track ?
								// Moves the column loop to the found region's right edge, so the
								// next column checked lies past it; the break ends the row scan
								// for this column.
								i = Extremum (0, 1, vertical);
								pointsIterator++;
								break;
								}
							
						}
					}
				} 
				if (pointsIterator == 3) {
					appsounds.play(38, false); //control keys found.
					ControlKeysFound = true;
				}
			}
		}
}
//--------------------------------------------------------------------------------------------------------------------------------
private Vector<Vector<Point>> checkForProperPiano(byte[] myData, Vector<Point> candidate) {
	Vector <Vector<Point>> keylimits = new Vector <Vector<Point>>();
	Point startingPoint = new Point(getStartingPoint(candidate, myData));
	Vector <Point> Current = NewSmartFindBoundaries(myData, startingPoint,width*3);
	Point nextPoint = new Point(getNextPoint(Current, myData));
	// Keys are traced left to right while each outline closes and the next start point stays
	// inside the piano's outer trace at that row, or on it after the last key.
	while (IsClosedTrack(Current) && nextPoint.x <= Extremum(1, 1, nextPoint.y, candidate)) {
		keylimits.addElement(Current);
		Current = NewSmartFindBoundaries(myData, nextPoint, (width*3));
		nextPoint = new Point(getNextPoint(Current, myData));
	}
	
	if ((keylimits.size() == 7) || (keylimits.size() == 14)) 
		return keylimits;
	else return null;
}

/**
 * On the current key's middle row, starts one pixel right of its rightmost outline point and
 * crawls right while dark, returning the first bright pixel as the next key's start.
 */
private Point getNextPoint(Vector<Point> candidate, byte[] myData) {
	int x;
	int startingHeight;
	int MinY = Extremum(1, -1, candidate);
	int MaxY = Extremum(1, 1, candidate);
	startingHeight = (MinY + MaxY) / 2;
	x = Extremum(1, 1, startingHeight, candidate);
	x = NewFindEndOfColor(myData, x+1, startingHeight, 1, 1);
	return new Point(x, startingHeight);
}

/**
 * On the piano outline's middle row, starts at its leftmost point and moves right past bright
 * pixels, then past the dark line, then along the first key's inside until the pixel above-right
 * turns dark; that point is where the tracer starts.
 */
private Point getStartingPoint(Vector<Point> candidate, byte[] myData) {
	int x;
	int startingHeight;
	int MinY = Extremum(1, -1, candidate);
	int MaxY = Extremum(1, 1, candidate);
	startingHeight = (MinY + MaxY) / 2;
	x = Extremum(1, -1, startingHeight, candidate);
	x = NewFindEndOfColor(myData,NewFindEndOfColor(myData, x, startingHeight, 1, -1), startingHeight, 1, 1);
	x = NewFindEndOfWhiteForSmartFindBoundaries(myData, x, startingHeight);
	return new Point(x, startingHeight);
}

/**
 * Removes later duplicates in place and keeps the first of each; j-- re-examines the element that
 * shifted into the removed slot.
 */
public static void reduceVec (Vector <Point> toReduce){
	 for (int i=0; i < toReduce.size();i++)
		 for (int j = i+1; j < toReduce.size();j++) 
			 if (j!=i)
				 if (toReduce.elementAt(i).isEquals(toReduce.elementAt(j))) {
					 toReduce.remove(j);
					 j--;}	 
}
/**
 * Floor-divides each coordinate by its scale, then drops the points that collapse together. With
 * both scales 2, (3,5) and (2,4) both become (1,2), and one copy is kept.
 */
public static Vector <Point> scaledVec (Vector<Point> toScale, double heightScaleParam, double widthScaleParam){
	Vector <Point> ScaledVec = new Vector <Point>();
	for (int i=0;i<toScale.size();i++)
		ScaledVec.add(new Point((int) Math.floor( toScale.elementAt(i).x / widthScaleParam) ,(int) Math.floor(toScale.elementAt(i).y / heightScaleParam)));
	reduceVec(ScaledVec);
	
	return ScaledVec;
}

/**
 * Maps detection coordinates to 240x160 by previewMode, scaling whole blocks exactly and the
 * remainder by the ratio. In mode 1 (768 wide, ratio 3.2), x = 100 gives 6*5 = 30 plus 4/3.2 =
 * 1.25, so 31. Only mode 0 uses the passed sizes, and only for the remainder; duplicates are kept.
 */
public Vector<Point> NewScaledVec(Vector<Point> toScale,int sourceHeight ,int sourceWidth,int targetHeight ,int targetWidth) {
	Vector <Point> ScaledVec = new Vector <Point>();

	for (int i = 0; i < toScale.size(); i++) {
		// 1280 X 720
		switch (previewMode) {
		case 0 : {
			int x = (int) (toScale.elementAt(i).x / 16 * 3 + toScale.elementAt(i).x % 16 / ((float) sourceWidth/targetWidth));
			int y = (int) (toScale.elementAt(i).y / 9 * 2 + toScale.elementAt(i).y % 9 / ((float) sourceHeight/targetHeight));
			ScaledVec.add(new Point(x,y));
			break;
		}
			// 768 X 432
		case 1 : {
			int x = (int) (toScale.elementAt(i).x / 16 * 5 + toScale.elementAt(i).x % 16 / 3.2f);
			int y = (int) (toScale.elementAt(i).y / 27 * 10 + toScale.elementAt(i).y % 27 / 2.64375f);
			ScaledVec.add(new Point(x,y));
			break;
		}
			// 800 X 480
		case 2 : {
			int x = (int) (toScale.elementAt(i).x / 10 * 3 + toScale.elementAt(i).x % 10 / (10f/3));
			int y = (int) (toScale.elementAt(i).y / 3 + toScale.elementAt(i).y % 3 / 3f);
			ScaledVec.add(new Point(x,y));
			break;
		}
			// 720 X 480
		case 3 : {
			int x = (int) (toScale.elementAt(i).x / 3 + toScale.elementAt(i).x % 3 / 3f);
			int y = (int) (toScale.elementAt(i).y / 3 + toScale.elementAt(i).y % 3 / 3f);
			ScaledVec.add(new Point(x,y));
			break;
		}
		}
	}
	
	return (ScaledVec);
}

/**
 * Keeps the key order, so white rows stay ahead of black rows.
 */
public Vector< Vector<Point> > Scaling (Vector <Vector<Point>> myKeysLimits,int sourceHeight ,int sourceWidth,int targetHeight ,int targetWidth) {
	Vector <Vector<Point>> ScaledVec = new Vector <Vector<Point>>();
	for (int k=0;k<myKeysLimits.size();k++)
		ScaledVec.add(NewScaledVec(myKeysLimits.elementAt(k), sourceHeight, sourceWidth, targetHeight, targetWidth));
	return ScaledVec;
}

/**
 * Type 0 looks only at points in column x = value and returns their largest y (direction 1) or
 * smallest y (direction -1); type 1 does the same for x within row y = value. Multiplying by
 * direction turns the max search into a min search. It returns 0 when no point lies on that line;
 * for points (5,2), (5,9) and (6,1), type 0 with value 5 and direction -1 gives 2.
 */
private int Extremum(int type, int direction, int value, Vector<Point> myCandidate){
	boolean set = false;
	int Extremum = 0;
	switch (type) {
	case 0 : {// find y extremum on the vertical line x=value.
		for (int i=0;i<myCandidate.size();i++){
			if (myCandidate.elementAt(i).x == value){
				if (set){
				if ((myCandidate.elementAt(i).y*direction) > (direction*Extremum)){
					Extremum = myCandidate.elementAt(i).y; 
				}
				}
				else {Extremum = myCandidate.elementAt(i).y;
				set = true;}
			}
		} break;
	}
	case 1 : {// find x extremum on the horizontal line y=value.
		for (int i=0;i<myCandidate.size();i++){
			if (myCandidate.elementAt(i).y == value){
				if (set){
				if ((myCandidate.elementAt(i).x*direction) > (direction*Extremum))
					Extremum = myCandidate.elementAt(i).x; 
				}
				else {Extremum = myCandidate.elementAt(i).x;
				set = true;}
			}
		} break;
	}
	}
	return Extremum;
}

/**
 * Here type 0 returns an x and type 1 a y, the reverse of the four-argument form. The vector must
 * not be empty, because its first element seeds the search.
 */
private int Extremum(int type, int direction, Vector<Point> myCandidate){
	int Extremum=0;
	switch (type) {
	case 0 : {// find x extremum.
		Extremum = myCandidate.elementAt(0).x;
		for (int i=1;i<myCandidate.size();i++)
			if ((myCandidate.elementAt(i).x*direction) > (direction*Extremum))
				Extremum = myCandidate.elementAt(i).x;
		} break;
	case 1 : {// find y extremum.
		Extremum = myCandidate.elementAt(0).y;
		for (int i=1;i<myCandidate.size();i++)
			if ((myCandidate.elementAt(i).y*direction) > (direction*Extremum))
				Extremum = myCandidate.elementAt(i).y;
	break;}
	}
	return Extremum;
}

/**
 * The tracer stops when its head returns to the first point, so a track ends on its start only if
 * it closed; a trace cut off by the frame border or the step limit ends elsewhere. An empty vector
 * gives false.
 */
public boolean IsClosedTrack(Vector <Point> myCandidate) {
	boolean IsClosed;
	if (myCandidate.size() > 0) {
	IsClosed = (myCandidate.elementAt(0).x == myCandidate.elementAt(myCandidate.size()-1).x) && 
			   (myCandidate.elementAt(0).y == myCandidate.elementAt(myCandidate.size()-1).y);
	return IsClosed;
	}
	else return false;
}

/**
 * Reads the first byte of the chroma pair for the pixel's 2x2 block and centres it on zero: byte 0
 * gives -128, byte 127 gives -1 and byte -1 gives 126. An index outside the array restarts
 * detection and returns 0.
 */
public int getCb (byte[] myData, int x, int y) {
	int yp,yu;
	try {
		final int frameSize = width * height;
		final int uvp = frameSize + (y >> 1) * width + (x & ~1);
		yp =  myData[y * width];
		if (yp<0)
			yp+=255;
		yu = myData[uvp];
		if (yu<0)
			yu += 127;
		else yu -= 128;
	}
	catch (ArrayIndexOutOfBoundsException e) {
		restart();
		return 0;
	}
	return yu;
}

/**
 * Drops back to detection: it stops play and record but keeps the recorded track, plays a prompt,
 * and after an 800 ms wait on the calling thread restores the detection size and restarts the
 * preview. Learning begins again only after another touch, because CanLearn is cleared.
 */
public void restart() {
	canPlay = false;	
	Playing=false;
	Recording=false;
	Stopped=true;
	learned = false;
	CanLearn=false;
	ControlKeysFound = false;
	appsounds.play(33, false);
	try {
		Thread.sleep(800);
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
	if (mCamera != null) {
		mCamera.stopPreview();
		Camera.Parameters parameters = mCamera.getParameters();
		setSizes();
		parameters.setPreviewSize(width, height);
		frameCount = 0;
		mCamera.setParameters(parameters);
		mCamera.startPreview(); 
		appsounds.play(41, false);
	}
} 

/**
 * A sample more than 5 above the baseline in [2] counts as a press. Baseline 10 and sample 16 give
 * 10-16 = -6, below -5, so [4] and [7] are set; a sample of 15 gives -5 and is averaged into the
 * baseline instead. While the key is held, the baseline is frozen, and the key lifts once a sample
 * is less than 5 above it.
 */
public void NewCheckKeyForPressing(byte [] myData,int KeyNumber,int color) {
	int yu;
	switch (color) {
	case 0 : { // white keys	
		yu = getCb(myData,this.myWhiteKeys[KeyNumber][0],this.myWhiteKeys[KeyNumber][1]);
		if (myWhiteKeys[KeyNumber][3] + myWhiteKeys[KeyNumber][4] == 0) {
			if ((myWhiteKeys[KeyNumber][2] - yu) < -5) {
				myWhiteKeys[KeyNumber][4] = 1;
				myWhiteKeys[KeyNumber][7] = 1;
				break;
			}
			else {NewAddValueAndCalculate(yu, KeyNumber, 0);
			}
			break;
		}
		// A white key flagged by a neighbouring black press skips detection. Flag 3 from the black
		// key's release costs one more skipped frame, after which [3] returns to 0.
		if (myWhiteKeys[KeyNumber][3] == 3) {
			myWhiteKeys[KeyNumber][3] = 0;
			break;
		}
		if ((myWhiteKeys[KeyNumber][2] - yu) > -5) 
			myWhiteKeys[KeyNumber][4] = 0;
		
		break;
	}
	case 1 : { // black keys
		yu = getCb(myData,this.myBlackKeys[KeyNumber][0],this.myBlackKeys[KeyNumber][1]);
		if (myBlackKeys[KeyNumber][4] == 0) {
			if ((myBlackKeys[KeyNumber][2] - yu) < -5) {
				// Maps each black key to the white keys on either side: black keys 0 to 2 follow
				// whites 0 to 2, black keys 3 and 4 follow whites 4 and 5, and the pattern repeats
				// from white 7. This matches the gaps allPxlsForPress leaves after whites 3 and 6.
				switch (KeyNumber) {
				case 0 : {
					myWhiteKeys[0][3] = 1;
					myWhiteKeys[1][3] = 1;
					break;
				}
				case 1 : {
					myWhiteKeys[1][3] = 1;
					myWhiteKeys[2][3] = 1;
					break;
				}
				case 2 : {
					myWhiteKeys[2][3] = 1;
					myWhiteKeys[3][3] = 1;
					break;
				}
				case 3 : {
					myWhiteKeys[4][3] = 1;
					myWhiteKeys[5][3] = 1;
					break;
				}
				case 4 : {
					myWhiteKeys[5][3] = 1;
					myWhiteKeys[6][3] = 1;
					break;
				}
				case 5 : {
					myWhiteKeys[7][3] = 1;
					myWhiteKeys[8][3] = 1;
					break;
				}
				case 6 : {
					myWhiteKeys[8][3] = 1;
					myWhiteKeys[9][3] = 1;
					break;
				}
				case 7 : {
					myWhiteKeys[9][3] = 1;
					myWhiteKeys[10][3] = 1;
					break;
				}
				case 8 : {
					myWhiteKeys[11][3] = 1;
					myWhiteKeys[12][3] = 1;
					break;
				}
				case 9 : {
					myWhiteKeys[12][3] = 1;
					myWhiteKeys[13][3] = 1;
					break;
				}
				}
				myBlackKeys[KeyNumber][4] = 1;
				myBlackKeys[KeyNumber][7] = 1;
				break;
			}
		
			else NewAddValueAndCalculate(yu, KeyNumber, 1);
				
		
			break;
		}
		else {
			if ((myBlackKeys[KeyNumber][2] - yu) > -5) {
				myBlackKeys[KeyNumber][4] = 0;
				switch (KeyNumber) {
					case 0 : {
						myWhiteKeys[0][3] = 3;
						myWhiteKeys[1][3] = 3;
						break;
					}
					case 1 : {
						myWhiteKeys[1][3] = 3;
						myWhiteKeys[2][3] = 3;
						break;
					}
					case 2 : {
						myWhiteKeys[2][3] = 3;
						myWhiteKeys[3][3] = 3;
						break;
					}
					case 3 : {
						myWhiteKeys[4][3] = 3;
						myWhiteKeys[5][3] = 3;
						break;
					}
					case 4 : {
						myWhiteKeys[5][3] = 3;
						myWhiteKeys[6][3] = 3;
						break;
					}
					case 5 : {
						myWhiteKeys[7][3] = 3;
						myWhiteKeys[8][3] = 3;
						break;
					}
					case 6 : {
						myWhiteKeys[8][3] = 3;
						myWhiteKeys[9][3] = 3;
						break;
					}
					case 7 : {
						myWhiteKeys[9][3] = 3;
						myWhiteKeys[10][3] = 3;
						break;
					}
					case 8 : {
						myWhiteKeys[11][3] = 3;
						myWhiteKeys[12][3] = 3;
						break;
					}
					case 9 : {
						myWhiteKeys[12][3] = 3;
						myWhiteKeys[13][3] = 3;
						break;
					}
				}
			}
			break;
		}
	} 
	}
}

/**
 * Each control key uses the same press rule, lift rule and baseline averaging as the piano keys.
 * Key 0 starts the finished track when stopped and rewinds it while it plays. Key 1 clears the
 * track when stopped; otherwise it stops, fixing playBackLength if a recording was running. Key 2
 * starts a fresh recording, but only when stopped.
 */
public void CheckControlKeysForPressing(byte [] myData) {
	int yu;
	//control key #1 (play)
	yu = getCb(myData,this.myControlKeys[0][0],this.myControlKeys[0][1]);
	if (myControlKeys[0][4] == 0) {
		if ((myControlKeys[0][2] - yu) < -5) {
			myControlKeys[0][4] = 1;
			appsounds.play(34,false);
		if (Stopped)
			if (playBackLength > 0) {
				PlayBackIterator=0;
				// Playback starts only when a finished track exists, so the modulo in the callback
				// always has a nonzero length.
				Playing=true;
				Recording=false;
				Stopped = false;
			}
		if (Playing) 
			PlayBackIterator=0;
		}
		else NewAddValueAndCalculate(yu, 0, 2);
	}
	else {
		if ((myControlKeys[0][2] - yu) > -5) 
			myControlKeys[0][4] = 0;
	}
	//control key #2
	yu = getCb(myData,this.myControlKeys[1][0],this.myControlKeys[1][1]);
	if (myControlKeys[1][4] == 0) {
		if ((myControlKeys[1][2] - yu) < -5) {
			myControlKeys[1][4] = 1;
			if (Stopped) {
				appsounds.play(40, false); // clear
				playBackLength = 0;
				PlayBackIterator=0;
				PlayBack = new Vector <Point>();				
			}
			else {// stop
				appsounds.play(32, false);
				Stopped = true;
				Playing = false;
				PlayBackIterator=0;
				if (Recording) {
					Recording = false;
					// The recorded entry count becomes the length that playback cycles through.
					playBackLength = PlayBack.size();
					PlayBackIterator=0;
				}
			}
		}
		else NewAddValueAndCalculate(yu, 1, 2);
	}
	else {
		if ((myControlKeys[1][2] - yu) > -5) 
			myControlKeys[1][4] = 0;
	}
	//control key #3
	yu = getCb(myData,this.myControlKeys[2][0],this.myControlKeys[2][1]);
	if (myControlKeys[2][4] == 0) {
		if ((myControlKeys[2][2] - yu) < -5) {
			myControlKeys[2][4] = 1;
			if (Stopped) {
				appsounds.play(31, false); // recording
				PlayBackIterator=0;
				PlayBack = new Vector <Point> ();
				Recording = true;	
				Stopped = false;
			}
		}
		else NewAddValueAndCalculate(yu, 2, 2);
	}
	else {
		if ((myControlKeys[2][2] - yu) > -5) 
			myControlKeys[2][4] = 0;
	}
}

/**
 * Adds one sample to the sum in [5] and the count in [6]; on the tenth sample the baseline [2]
 * becomes their integer mean and both reset. Ten samples summing 87 give 8, and a sum of -87 gives
 * -8, because Java division truncates toward zero.
 */
public void NewAddValueAndCalculate(int NewValue,int KeyNumber,int color) {
	switch (color) {
	case 0 : {
		this.myWhiteKeys[KeyNumber][5] += NewValue;
		this.myWhiteKeys[KeyNumber][6] ++;
		if (this.myWhiteKeys[KeyNumber][6]==10) {
			this.myWhiteKeys[KeyNumber][2] = this.myWhiteKeys[KeyNumber][5]/10;
			this.myWhiteKeys[KeyNumber][5] = 0;
			this.myWhiteKeys[KeyNumber][6] = 0;
		}
		break;
	}
	case 1 : {
		this.myBlackKeys[KeyNumber][5] += NewValue;
		this.myBlackKeys[KeyNumber][6] ++;
		if (this.myBlackKeys[KeyNumber][6]==10) {
			this.myBlackKeys[KeyNumber][2] = this.myBlackKeys[KeyNumber][5]/10;
			this.myBlackKeys[KeyNumber][5] = 0;
			this.myBlackKeys[KeyNumber][6] = 0;
		}
		break;
	}
	case 2 : {
		this.myControlKeys[KeyNumber][5] += NewValue;
		this.myControlKeys[KeyNumber][6] ++;
		if (this.myControlKeys[KeyNumber][6]==10) {
			this.myControlKeys[KeyNumber][2] = this.myControlKeys[KeyNumber][5]/10;
			this.myControlKeys[KeyNumber][5] = 0;
			this.myControlKeys[KeyNumber][6] = 0;
		}
		break;
	}
	}
}

/**
 * Returns a point with the smallest y, the earliest one on ties; the vector must not be empty.
 */
public Point findPointWithMinY(Vector<Point> border) {
	Point minY = new Point(border.elementAt(0));
	for (int i = 1; i<border.size();i++){
		if (border.elementAt(i).y < minY.y) {
			minY.setPoint(border.elementAt(i));
		}
	}
	return minY;
}

public Point findPointWithMaxY(Vector<Point> border) {
	Point maxY = new Point(border.elementAt(0));
	for (int i = 1; i<border.size();i++){
		if (border.elementAt(i).y > maxY.y)
			maxY.setPoint(border.elementAt(i));
	}
	return maxY;
}

/**
 * Picks the row one eighth of the way down from the outline's top and returns every x strictly
 * inside the outline on that row. With top 100 and bottom 180 the row is 110; if the outline spans
 * x 40 to 70 there, the points are x 41 to 69.
 */
public Vector <Point> PxlsForPress(Vector<Point> border) {
	Vector <Point> forPress = new Vector <Point> ();
	int maxY = Extremum(1, 1, border);
	int minY = Extremum(1, -1, border);
	int deltaY = maxY - minY;
	int minXforWhite=Extremum(1, -1, (deltaY/8 + minY),border), maxXforWhite = Extremum(1, 1, (deltaY/8 + minY), border);
	for (int i=minXforWhite+1;i<maxXforWhite;i++)
		forPress.add(new Point(i, (deltaY/8 + minY)));
	return forPress;
}

/**
 * Adds one white row per key, then a black row for each key whose index mod 7 is not 3 or 6, which
 * gives 5 for 7 keys and 10 for 14. Index 6 (and 13 for 14 keys) is skipped, so the right
 * neighbour myPlace+1 stays in range.
 */
public Vector <Vector<Point>> allPxlsForPress (Vector<Vector<Point>> allBorders) {
	Vector <Vector<Point>> forPress = new Vector <Vector<Point>>();
	for (int i = 0;i<allBorders.size();i++)
		forPress.addElement(PxlsForPress(allBorders.elementAt(i)));
	for (int i = 0;i<allBorders.size();i++){
		if (!(i%7==3) && !(i%7 == 6))
			forPress.addElement(BlackPixelsForPressing(allBorders,i));
	}
	return forPress;
}

/**
 * Over the rows both neighbouring key outlines share, measures the gap between the left key's
 * right edge and the right key's left edge. It converts the gaps into row-to-row changes and
 * samples across the gap on the row where the gap grows most: gaps 5, 5, 30, 30 give changes 5, 0,
 * 25, 0, so row startingY+2 is used.
 */
private Vector<Point> BlackPixelsForPressing(Vector<Vector<Point>> allBorders, int myPlace) {
	Vector <Point> myBlackPoints = new Vector <Point> ();
	int LowestLeftY = Extremum( 1, 1,allBorders.elementAt(myPlace)), LowestRightY = Extremum( 1, 1,allBorders.elementAt(myPlace+1));
	int HighestLeftY = Extremum( 1, -1,allBorders.elementAt(myPlace)), HighestRightY = Extremum( 1, -1,allBorders.elementAt(myPlace+1));
	int EndingY = Math.min(LowestLeftY, LowestRightY);
	int startingY = Math.max(HighestLeftY, HighestRightY);
	int differences[] = new int[EndingY-startingY];
	for (int i=startingY; i<EndingY;i++) {
		differences[i-startingY] = Extremum(1, -1, i, allBorders.elementAt(myPlace+1)) - Extremum(1, 1, i, allBorders.elementAt(myPlace));
	}
	// Runs from the end so each subtraction uses the previous row's original gap; element 0 keeps
	// its raw gap, which PlaceOfMax skips.
	for (int i=differences.length-1;i>0;i--)
		differences[i] -= differences[i-1];
	int maxPlace = PlaceOfMax(differences);
	for (int i = Extremum( 1, 1,startingY+maxPlace,allBorders.elementAt(myPlace)); i < Extremum( 1, -1,startingY+maxPlace,allBorders.elementAt(myPlace+1));i++)
		myBlackPoints.addElement(new Point(i,startingY+maxPlace));
	return myBlackPoints;
}

/**
 * Searches from index 1 and keeps the earliest index on ties; arrays shorter than 2 still give 1.
 */
private int PlaceOfMax(int[] myArray) {
	int placeOfmax=1;
	for (int i=2;i<myArray.length;i++)
		if (myArray[i] > myArray[placeOfmax])
			placeOfmax = i;
	return placeOfmax;
}

/**
 * Logs the matrix in bands 320 columns wide, one line per row in each band. partition is rounded
 * down, so a span of 700 columns prints 640.
 */
public static void PrintMatrix (int[][] m,int startX,int startY,int endX,int endY) {
	String outPut = new String();
	int partition = (endX - startX)/320;
	for (int k=0;k<partition;k++) {
		for (int i=startY;i<endY;i++) {
			for (int j=startX + k*320; j<(k+1)*320 + startX;j++) {
				outPut = outPut.concat("" + m[i][j]);
			}
			Log.d(TAG, outPut);
			outPut = "";
		}			
		Log.d(TAG,"-----------------------------------------------------------------------------------------------------------------"); 
	}
}

/**
 * Converts NV21 to ARGB with shift-based approximations of the YCbCr coefficients.
 */
public static void decodeYUV(int[] out, byte[] fg, int width, int height)
		throws NullPointerException, IllegalArgumentException {
	int i, j;
	int Y, Cr = 0, Cb = 0;
	int pixPtr = 0;
	int jDiv2 = 0;
	int R = 0, G = 0, B = 0;
	int cOff;
	int w = width;
	int h = height;
	int sz = w * h;

	if (out == null)
		throw new NullPointerException("buffer 'out' is null");

	// Buffers are checked before decoding, so an undersized array fails with a message naming both
	// sizes.
	if (out.length < sz)
		throw new IllegalArgumentException("buffer 'out' size " + out.length
				+ " < minimum " + sz);

	if (fg == null)
		throw new NullPointerException("buffer 'fg' is null");

	if (fg.length < sz * 3 / 2)
		throw new IllegalArgumentException("buffer 'fg' size " + fg.length
				+ " < minimum " + sz * 3 / 2);
	
	for (j = 0; j < h; j++) {
		pixPtr = j * w;
		jDiv2 = j >> 1;
		for (i = 0; i < w; i++) {
			Y = fg[pixPtr];
			if (Y < 0)
				Y += 255;

			// Each chroma pair serves two columns: it is read at an even column and reused at the
			// odd column after it, from chroma row j>>1.
			if ((i & 0x1) != 1) {
				cOff = sz + jDiv2 * w + (i >> 1) * 2;
				Cb = fg[cOff];
				if (Cb < 0)
					Cb += 127;
				else
					Cb -= 128;
				Cr = fg[cOff + 1];
				if (Cr < 0)
					Cr += 127;
				else
					Cr -= 128;
			}
			// The shift sums scale Cr by about 1.40625 for R and Cb by about 1.765625 for B, while
			// G subtracts about 0.15625 of Cb and 0.28125 of Cr; each shift rounds down, so
			// negative chroma values lose slightly more.
			R = Y + Cr + (Cr >> 2) + (Cr >> 3) + (Cr >> 5);
			if (R < 0)
				R = 0;
			else if (R > 255)
				R = 255;
			G = Y - (Cb >> 2) + (Cb >> 4) + (Cb >> 5) - (Cr >> 1)
					+ (Cr >> 3) + (Cr >> 4) + (Cr >> 5);
			if (G < 0)
				G = 0;
			else if (G > 255)
				G = 255;
			B = Y + Cb + (Cb >> 1) + (Cb >> 2) + (Cb >> 6);
			if (B < 0)
				B = 0;
			else if (B > 255)
				B = 255;
			// R goes in the lowest byte and B in bits 16 to 23, with alpha fully set.
			out[pixPtr++] = 0xff000000 + (B << 16) + (G << 8) + R;
		}
	}

}

/**
 * Decodes one pixel with decodeYUV's arithmetic and logs its chroma, luma and three colour values.
 */
public void printRGBbyLocation(byte [] myData, int x, int y) {
	int R = 0, G = 0, B = 0;
	final int frameSize = width * height;
	final int uvp = frameSize + (y >> 1) * width + (x & ~1);
	int yp =  myData[y * width + x];
	if (yp<0)
		yp+=255;
	int yu = myData[uvp];
	if (yu<0)
		yu += 127;
	else yu -= 128;
	int yv = myData[uvp+1];
	if (yv<0)
		yv += 127;
	else yv -= 128;
	R = yp + yv + (yv >> 2) + (yv >> 3) + (yv >> 5);
	if (R < 0)
		R = 0;
	else if (R > 255)
		R = 255;
	G = yp - (yu >> 2) + (yu >> 4) + (yu >> 5) - (yv >> 1)
			+ (yv >> 3) + (yv >> 4) + (yv >> 5);
	if (G < 0)
		G = 0;
	else if (G > 255)
		G = 255;
	B = yp + yu + (yu >> 1) + (yu >> 2) + (yu >> 6);
	if (B < 0)
		B = 0;
	else if (B > 255)
		B = 255;
	Log.d(TAG, "Cr: " + yv + ", Cb: "+ yu + ", Y: " + yp + ", RED: " + R + ", GREEN: " + G + ", BLUE: " + B);
}

/**
 * Follows the edge of a bright region (value at or above Threshold) from startPoint, with
 * directions 3 up, 2 left, 0 down and 1 right. If the two pixels ahead are bright, it turns
 * clockwise when the two pixels that way are bright too and otherwise goes straight; if not, it
 * turns counter-clockwise. It stops on returning to the start, at the frame border or after
 * MaxSteps points, and returns the path with the start first.
 */
public Vector<Point> NewSmartFindBoundaries(byte [] myData,Point startPoint, int MaxSteps) {
	Point head = new Point ();
	int direction = 3, index = 0;
	Vector <Point> limPoints = new Vector <Point> ();
	int y = startPoint.y;
	int x = startPoint.x;
	// A start on the outermost row or column is moved one pixel inward so the neighbour reads stay
	// inside the frame.
	if (x == 0) x++;
	if (x>width -2) x--;
	if (y == 0) y++;
	if (y>height -2) y--;
	limPoints.addElement(new Point(x,y)); index++;
	// The first step goes up when the two pixels above are bright; otherwise it goes left, heading
	// left.
	if ((getValueByLocation(myData,x-1,y-1) >=Threshold) && 
		(getValueByLocation(myData,x,y-1) >=Threshold)) {
		limPoints.addElement(new Point(x,y-1)); index++;
		head.setPoint(x, y-1);y--;
	}
	else {
		direction = 2;
		limPoints.addElement(new Point(x-1,y)); index++;
		head.setPoint(x-1, y);x--;
	}
	
	while ((y>0) && x>0 && y < height-1 && x< width-1 && (!head.isEquals(limPoints.elementAt(0))) && limPoints.size()< MaxSteps) {
		if (direction == 3) {// check for direction.
			if ((getValueByLocation(myData,x-1,y-1) >=Threshold) && 
			   (getValueByLocation(myData,x,y-1) >=Threshold)) {// if true, we'll go up
				if ((getValueByLocation(myData,x+1,y)>=Threshold) &&
				   (getValueByLocation(myData,x+1,y-1)>=Threshold)) {
					direction = 1;
					limPoints.addElement(new Point(x+1,y)); index++;
					head.setPoint(x+1, y);x++;
				}
				else { 
					limPoints.addElement(new Point(x,y-1)); index++;
					head.setPoint(x, y-1);y--;
				}
			}
			else { // go left
				direction = 2;
				limPoints.addElement(new Point(x-1,y)); index++;
				head.setPoint(x-1, y);x--;
				}
		}
		else if (direction == 2) {// check for direction.
			if ((getValueByLocation(myData,x-1,y) >=Threshold) && 
			   (getValueByLocation(myData,x-1,y+1) >=Threshold)) {// if true, we'll go left.
				if ((getValueByLocation(myData,x,y-1)>=Threshold) &&
				   (getValueByLocation(myData,x-1,y-1)>=Threshold)) {
					direction = 3;
					limPoints.addElement(new Point(x,y-1)); index++;
					head.setPoint(x, y-1);y--;
				}
				else {// go left.
					limPoints.addElement(new Point(x-1,y)); index++;
					direction = 2;
					head.setPoint(x-1, y);x--;
					}
			}
			else {// go down.
				direction = 0;
				limPoints.addElement(new Point(x,y+1)); index++;
				head.setPoint(x, y+1);y++;
				}
		}
		
		else if (direction == 0) {// check for direction.
			if ((getValueByLocation(myData,x,y+1) >=Threshold) && 
			   (getValueByLocation(myData,x+1,y+1) >=Threshold)) {// if true, we'll go down
				if ((getValueByLocation(myData,x-1,y+1)>=Threshold) &&
				   (getValueByLocation(myData,x-1,y)>=Threshold)) {
					direction = 2;
					limPoints.addElement(new Point(x-1,y)); index++;
					head.setPoint(x-1, y);x--;
				}
				else { 
					limPoints.addElement(new Point(x,y+1)); index++;
					head.setPoint(x, y+1);y++;
				}
			}
			else { // go right
				direction = 1;
				limPoints.addElement(new Point(x+1,y)); index++;
				head.setPoint(x+1, y);x++;
				}
		}
		else if (direction ==1) {// check for direction.
			if ((getValueByLocation(myData,x+1,y) >=Threshold) && 
			   (getValueByLocation(myData,x+1,y-1) >=Threshold)) {// if true, we'll go right.
				if ((getValueByLocation(myData,x,y+1)>=Threshold) &&
				   (getValueByLocation(myData,x+1,y+1)>=Threshold)) {
					direction = 0;
					limPoints.addElement(new Point(x,y+1)); index++;
					head.setPoint(x, y+1);y++;
				}
				else {// go right.
					limPoints.addElement(new Point(x+1,y)); index++;
					direction = 1;
					head.setPoint(x+1, y);x++;
					}
			}
			else {// go up.
				direction = 3;
				limPoints.addElement(new Point(x,y-1)); index++;
				head.setPoint(x, y-1);y--;
				}
		}
	}
	return limPoints;
}

/**
 * Returns {width, height} of the widest supported size, keeping the first one on ties, or {0, 0}
 * if the list is empty.
 */
public int [] getMaximumPreviewSize(Camera.Parameters myParameters){ //returns the widest supported preview size
	int [] max = new int [2];
	List <Camera.Size> frameSizes = myParameters.getSupportedPreviewSizes();
	for (Camera.Size f : frameSizes) {
		if (f.width > max[0]) {
			max[0] = f.width;
			max[1] = f.height;
		}
	}
return max;
}

/**
 * Returns the supported size with the smallest height, keeping the first on ties; if no height is
 * under 1000 it returns {1000, 1000}.
 */
public int[] getMinimumPreviewSize (Camera.Parameters myParameters){
	int [] min = new int [2];
	min[0] = 1000;min[1] = 1000;
	List <Camera.Size> frameSizes = myParameters.getSupportedPreviewSizes();
	for (Camera.Size f : frameSizes) {
		if (f.height < min[1]) {
			min[0] = f.width;
			min[1] = f.height;
		}
	}
	return min;
}
/**
 * setSizes runs first, so the column is read at the detection size. Fraction 0 gives the brightest
 * sample and 1 the darkest, and the packing is linear in gray level, so fraction 0.25 between
 * levels 200 and 40 gives the packing of level 160. Zero is returned when the column lies outside
 * the frame or a read fails; no in-range pixel produces zero, since those values are negative.
 */
private int NewGetThreshold(byte[] myData, int Width, float fraction) {
		//func. checks every 10 pixels along the column Width and stores the
		//   highest and lowest values. returns the value at the given fraction between them.
	
	setSizes();
	if (Width < width) {
	int max = getValueByLocation(myData, Width, 50), min = getValueByLocation(myData, Width, 50), i;
	for (i=1;i<height - 1;i+=10) {
		int currentVal = getValueByLocation(myData, Width, i);
		if (currentVal == 0)
			return 0;//if got 0 from getValueByLocation, there's no sense in continuing.
		else if (currentVal > max)
			max = currentVal;
		if (currentVal < min) {
			min = currentVal;}
	}
	return (int) (max+((min-max)*fraction));
	}
	else return 0;
}


/**
 * Runs on the eleventh frame after the reduced preview starts. The black key count follows from
 * the white count: 7 gives 5 and 14 gives 10. Each key samples the middle element of its row, and
 * that pixel's chroma on this frame becomes the first baseline; control keys get baselines too. It
 * returns 0, leaving canPlay false, if any row is empty, and the callback then restarts.
 */
public int parceKeys (byte []myData, Vector <Vector <Point> > myKeyLimits) {
	numberOfBlackKeys = (numberOfKeys*5)/7;
	myWhiteKeys = new int[numberOfKeys][8];
	myBlackKeys = new int [numberOfBlackKeys][8];
	for (int i=0;i<numberOfKeys;i++) {
		if (myKeyLimits.elementAt(i).isEmpty())
			return 0;
		this.myWhiteKeys[i][0] = myKeyLimits.elementAt(i).elementAt((myKeyLimits.elementAt(i).size()/2)).x; // x
		this.myWhiteKeys[i][1] = myKeyLimits.elementAt(i).elementAt((myKeyLimits.elementAt(i).size()/2)).y; // y
		this.myWhiteKeys[i][2] = getCb(myData,myKeyLimits.elementAt(i).elementAt((myKeyLimits.elementAt(i).size()/2)).x,
				myKeyLimits.elementAt(i).elementAt((myKeyLimits.elementAt(i).size()/2)).y); // color
		this.myWhiteKeys[i][3] = 0; // pressed
		this.myWhiteKeys[i][4] = 0; // Lifted 
		this.myWhiteKeys[i][5] = 0; // Sum
		this.myWhiteKeys[i][6] = 0; // counter
		this.myWhiteKeys[i][7] = 0; // play ?
	}
	for (int i=numberOfKeys;i<myKeyLimits.size();i++) {
		if (myKeyLimits.elementAt(i).isEmpty())
			return 0;
		this.myBlackKeys[i-numberOfKeys][0] = myKeyLimits.elementAt(i).elementAt((myKeyLimits.elementAt(i).size()/2)).x; // x
		this.myBlackKeys[i-numberOfKeys][1] = myKeyLimits.elementAt(i).elementAt((myKeyLimits.elementAt(i).size()/2)).y; // y
		this.myBlackKeys[i-numberOfKeys][2] = getCb(myData,myKeyLimits.elementAt(i).elementAt((myKeyLimits.elementAt(i).size()/2)).x,
				myKeyLimits.elementAt(i).elementAt((myKeyLimits.elementAt(i).size()/2)).y); // color
		this.myBlackKeys[i-numberOfKeys][3] = 0; // pressed
		this.myBlackKeys[i-numberOfKeys][4] = 0; // Lifted 
		this.myBlackKeys[i-numberOfKeys][5] = 0; // Sum
		this.myBlackKeys[i-numberOfKeys][6] = 0; // counter
		this.myBlackKeys[i-numberOfKeys][7] = 0; // play ?
	}
	if (ControlKeysFound) { //note that our control keys are initialized
		for (int i=0;i<3;i++) {
			myControlKeys[i][2] = getCb(myData, myControlKeys[i][0], myControlKeys[i][1]); //store our color.
		}
	}
	playOpening();
	// canPlay is set last because, from then on, each frame reads the key arrays filled above.
	canPlay = true;
	return 1;
}

/**
 * Runs on its own thread so the 800 ms pause does not hold up frame handling; it plays ids 7, 5
 * and 3, then the start prompt.
 */
private void playOpening() {
	new Thread(new Runnable() {
		
		public void run() {
			appsounds.play(7, false);
			appsounds.play(5, false);
			appsounds.play(3, false);
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			appsounds.play(39, false);
		}
	}).start();
	
	
}


/**
 * Spreads the unsigned byte into red, green and blue of an opaque colour, so 0x80 gives
 * 0xff808080. As signed ints all results are negative and grow with the byte, which is what the
 * threshold comparisons depend on.
 */
public int getValue (byte[] myData, int place) {
	int value = myData[place] & 0xff;
	return 0xff000000 | (value * 0x00010101);
}

/**
 * Uses the same packing for the luma byte at y*width+x; an index outside the array returns 0, a
 * value no in-range pixel gives, which NewGetThreshold and Learn treat as failure.
 */
public int getValueByLocation(byte[] myData, int x, int y) {
	int thisValue;
	try {
		int place = (y * width + x);
		int value = myData[place] & 0xff;
		thisValue = 0xff000000 | (value * 0x00010101);
	}
	catch (ArrayIndexOutOfBoundsException e) {
		return 0;
	}
	return thisValue;
}

/**
 * Returns the first position where the test fails, or the edge (0, width-1 or height-1) if it
 * holds all the way. Going down with color 1 over dark rows 10 to 14 and a bright row 15, a start
 * at 10 returns 15.
 */
private int NewFindEndOfColor(byte[] myData,int startX, int startY, int direction, int color){
	// color = 1 crawls while darker than Threshold, -1 while brighter; direction: left (3), right(1), up(0), down(2);
	 int imageCrawler = 0;// place on the vector where the end of the color has reached.
	 int colorVal = 0;
	switch (direction){ 
	case 3: {// go left.
		imageCrawler = startX; colorVal = getValueByLocation(myData, startX, startY);
		while (imageCrawler>0 && ((colorVal)*color < Threshold*color))
		{
			imageCrawler--;
			colorVal = getValueByLocation(myData, imageCrawler, startY);
		}
		break;
	}
	case 1: {// go right
		imageCrawler = startX; colorVal = getValueByLocation(myData, startX, startY);
		while ((imageCrawler < width-1 && (colorVal)*color < Threshold*color))
		{
			imageCrawler++;
			colorVal = getValueByLocation(myData, imageCrawler, startY);
		}
		break;
	}
	case 0 : { // go up
		imageCrawler = startY; colorVal = getValueByLocation(myData,startX, startY);
		while (imageCrawler>0 && ((colorVal)*color < Threshold*color))
		{
			imageCrawler--;
			colorVal = getValueByLocation(myData, startX, imageCrawler);
		}
		break;
	}
	case 2 : { // go down
		imageCrawler = startY; colorVal = getValueByLocation(myData, startX, startY);
		while (imageCrawler<height-1 && ((colorVal)*color < Threshold*color))
		{
			imageCrawler++;
			colorVal = getValueByLocation(myData, startX, imageCrawler);
			}
		break;
		}
	}
		return imageCrawler;
}

private int NewFindEndOfWhiteForSmartFindBoundaries(byte[] myData,int startX, int startY) {
  	 // crawls right along white pixels, stops where the pixel above-right turns dark.
  		 int imageCrawler = 0;// place on the vector where the end of the color has reached.
  		 int colorVal = 0;
  			imageCrawler = startX;
  			colorVal = getValueByLocation(myData, startX, startY);
  			while (imageCrawler < width-1 && colorVal > (Threshold))
  			{
  				if (getValueByLocation(myData, imageCrawler+1, startY - 1)<Threshold)
  					return imageCrawler;
  				imageCrawler++; 
  				colorVal = getValueByLocation(myData, imageCrawler, startY);
  			}
  		// Returns one position back from where the loop stopped, whether it stopped at a pixel not
  		// above Threshold or at the frame edge.
  		imageCrawler--; // previous place.
  		return imageCrawler;
  }
/**
 * The width and height parameters are the surface's size and shadow the fields, which setSizes
 * fills from previewMode. The wake lock is acquired again if surfaceDestroyed released it, and the
 * learning state is cleared so detection starts over.
 */
@SuppressWarnings("deprecation")
public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	// now that the size is known, set up the camera parameters and begin
	// the preview.
	Camera.Parameters parameters = mCamera.getParameters();
	setSizes();
	parameters.setPreviewSize(width, height);
	frameCount = 0;
	mCamera.cancelAutoFocus();
	computing = false;
	if(!wl.isHeld()) {
		wl.acquire();
	}
	learned = false;
	isStart = false;
	canPlay = false;
	mCamera.setParameters(parameters); 
	mCamera.startPreview();
}

/**
 * Handles a touch in three states: once a piano is found it drops back to detection; while a pass
 * runs it interrupts the pass and requests a new one; otherwise it requests a pass on the next
 * free frame. It returns false, leaving the event unconsumed.
 */
class TouchListener implements View.OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
                if (learned){
                	// computing is held during restart so that no frame starts key checks while
                	// restart runs.
                	computing = true;
                	restart();
                	computing = false;
                }
                else if (computing) {
                	// Reset is set only once per running pass; further touches while it is still
                	// set do nothing.
                	if (Reset==false) {
                		Reset=true;
                		try {
                			// The one-second wait lets the Learn thread see Reset and reach its
                			// end, where a failed pass clears CanLearn, before the new request is
                			// set below.
                			Thread.sleep(1000);
                		} catch (InterruptedException e) {
                			e.printStackTrace();
                		}
                		appsounds.stop(41);
                		appsounds.stop(42);
                		if (learned)
                			learned = false;
                	appsounds.play(36, false); // please wait
                	CanLearn = true;}
                }
                else {
                	appsounds.stop(41);
            		appsounds.stop(42);
                	appsounds.play(36, false); // please wait
                	CanLearn = true;
                }
                	
                return false;
        }

}

}
