package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the phone's Nokia UI API, which no registry serves: a canvas that covers the whole
 * screen, so the soft keys reach keyPressed instead of commands.
 */
public abstract class FullCanvas extends Canvas
{
	protected FullCanvas()
	{
		setFullScreenMode(true);
	}
}
