/*
 * Activity that builds a pianoRealityRevolution view with itself as context and shows it as the
 * content view. The onResume, onStart, onPause and onDestroy methods that take a Bundle only
 * forward to the superclass's no-argument versions.
 */
package Piano.Reality;

import android.app.Activity;
import android.os.Bundle;

public class MyPianoRealityRevolution extends Activity 
{
	private pianoRealityRevolution mPianoRealityRevolution;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{		  
		super.onCreate(savedInstanceState);
		this.mPianoRealityRevolution = new pianoRealityRevolution( this );		
		setContentView(mPianoRealityRevolution);		
	}
	
	public void onResume(Bundle savedInstanceState) 
	{
		super.onResume();
	}

	
	public void onStart(Bundle savedInstanceState) 
	{
		super.onStart();
	}

	
	public void onPause(Bundle savedInstanceState) 
	{
		super.onPause();
	}

	
	public void onDestroy(Bundle savedInstanceState) 
	{
		super.onDestroy();
	}
}
