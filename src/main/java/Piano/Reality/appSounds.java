package Piano.Reality;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Hashtable;

class appSounds {

    private SoundPool soundPool;
    private HashMap<Integer, Integer> soundPoolHashMap;
    private Hashtable<Integer, Integer> streamIDs = new Hashtable<Integer, Integer>();
    
    public appSounds()
    {
        //Will be used for sound effects.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);

        // Initialize the hash map to keep track of the sounds
        soundPoolHashMap = new HashMap<Integer, Integer>();
    }

    public void addSound(int index, int soundID, Context context)
    {
        int id = soundPool.load(context, soundID, 1);
        soundPoolHashMap.put(index, id);
    }


    /**
     * A loop count of -1 repeats until stopped, and 0 plays once. The index must be registered
     * through addSound first, or unboxing the missing id throws. The stream that play starts is
     * kept, so that stop can end it.
     */
    public void play(int index, boolean loop) {
        if(loop == false )
    	{
    		streamIDs.put(index, soundPool.play(soundPoolHashMap.get(index), 1, 1, 1, 0, 1f));
        }
    	else
    	{
    		streamIDs.put(index, soundPool.play(soundPoolHashMap.get(index), 1, 1, 1, -1, 1f));	
    	}
    }

    public void stop(int index)
    {
       if (streamIDs.containsKey(index))
           soundPool.stop(streamIDs.get(index));
    }
    
    public void release()
    {
        soundPool.release();
    }
}
