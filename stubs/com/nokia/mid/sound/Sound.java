package com.nokia.mid.sound;

import javax.microedition.media.Manager;

/**
 * Stand-in for the phone's Nokia sound device, which no registry serves: a tone of a frequency
 * and length, handed on to the MIDP tone player. A device without sound stays silent.
 */
public class Sound
{
	private int note;
	private int duration;
	private int volume=100;

	public Sound(int freq, long duration)
	{
		// MIDP tones are notes, 69 being A at 440 Hz and one step a semitone.
		note=(int)Math.round(69+12*Math.log(freq/440.0)/Math.log(2));
		this.duration=(int)duration;
	}

	public void setGain(int gain)
	{
		volume=gain*100/255;
	}

	public void play(int loops)
	{
		try
		{
			for(int i=0; i<loops; i++) Manager.playTone(note, duration, volume);
		}
		catch(Exception e) {}
	}
}
