/*
 * Key keeps its own copies of the pixels to check, so the every-tenth-sample average written by
 * AddValueAndCalculate changes only this key's first pixel. The lock flag is set and read only
 * through lock, unlock and isLocked, and setFinger stores a copy of the given finger.
 */
package Piano.Reality;

import android.util.Log;

public class Key
{
	Expected [] Black = new Expected[5];
	Expected [] White = new Expected[5];
	Expected Finger = new Expected();
	
	boolean learned;
	boolean fingerLearned;
	boolean calculated;
	boolean locked;
	boolean pressed;
	int maxShaddow;
	int minShaddow;
	int minChange;
	int maxChange;
	
	float Slope; //not currently in use.
	

	
	int SumForAverage;
	int AverageMembers;

	
	Expected[] PixelsForChecking;
	
	public Key( Expected[] MyPixelsForChecking  ) 
	{
		learned = false;
		fingerLearned = false;
		calculated = false;
		locked = false;
		pressed = false;
		this.SumForAverage = 0;
		this.AverageMembers = 0;
		
		//Get full information about the pixels to check.
		PixelsForChecking = new Expected[MyPixelsForChecking.length];
    	for (int i=0 ; i < MyPixelsForChecking.length ; i++)
    	{
    		// Copy each pixel so the caller's objects aren't shared.
    		PixelsForChecking[i] = new Expected (MyPixelsForChecking[i]);
    	}
	}
	
	
	public Key( Expected[] black, Expected[] white, float slope, Expected[] Previous ) 
	{
		// Previous is deep-copied by the other constructor, but black and white are stored as the
		// caller's arrays, not copies.
		this(Previous);
		this.Black = black;
		this.White = white;
		this.Slope = slope;
	}
	
	public void lock() { locked = true; }
	
	public void unlock() { locked = false; }
	
	public boolean isLocked () { return locked; }
	
	public void AddValueAndCalculate( int NewValue)
	{
		this.SumForAverage += NewValue;
		this.AverageMembers++;
		// Example: ten samples summing to 1005 set the first pixel's value to 100, since integer
		// division drops the remainder; both counters then reset for the next ten.
		if( this.AverageMembers == 10)
		{
			this.PixelsForChecking[0].value = this.SumForAverage / 10;
			this.AverageMembers = 0;
			this.SumForAverage = 0;
		}
	}
	
	
	public void printLimits( )
	{
		// Reading index 6 needs at least seven pixels, or this throws
		// ArrayIndexOutOfBoundsException.
		Log.d("Camera","left: " +	PixelsForChecking[0].place +
				", right:" + PixelsForChecking[6].place);
	}
	
	public void setFinger(Expected finger) { this.Finger = new Expected(finger); }
	public void setFingerLearned(boolean learned) { this.fingerLearned = learned; }

}
