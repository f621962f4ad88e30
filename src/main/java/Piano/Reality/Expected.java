/*
 * Pairs a place with a value: the no-argument form yields place 0 and value -1, and the copy
 * constructor duplicates both fields, so later edits leave the source alone.
 */
package Piano.Reality;

import android.util.Log;

public class Expected {
	int place;
	int value;
	
	public Expected (int Place, int Value) {
		this.place = Place;
		this.value = Value;
	}
	
	public Expected (int Value) {
		this.value = Value;
		this.place = 0;
	}
	
	public Expected () {
		this.place = 0;
		this.value = -1;
	}
	//Copy Constructor
	public Expected (Expected copied) {
		this.value = copied.value;
		this.place = copied.place;
	}
	
	public void print() {
		Log.d("Camera","Place: " + place + ", Value: " + value);
	}

}
