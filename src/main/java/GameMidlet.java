/*
 * Entry point of the MIDlet. It builds one MenuScreen, makes it the current screen and keeps a
 * static reference to itself, which MenuScreen uses to switch screens and to quit. Lifecycle
 * callbacks go to the menu's game screen (resume and pause) and to the menu's cleanup on destroy.
 * Static helpers load PNG resources and cut rectangular pieces out of a sheet image.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet  
{
	//########################## MEMBERS
	public MenuScreen menuScreen=new MenuScreen();
	/**
	 * Set by the constructor and cleared by quitApp, so it is null before construction and after
	 * quitting.
	 */
	public static GameMidlet instance; 
	
	//########################## INIT
	public GameMidlet()
	{	
		instance=this;
		setDisplayable(menuScreen);
		menuScreen.showMenu();
	}

	//########################## APP
	public void startApp() 
	{
		menuScreen.gameScreen.resume();
	}
	public void setDisplayable(Displayable display)
	{
		Display.getDisplay(this).setCurrent(display); 
	}
	public void pauseApp() 
	{	
		menuScreen.gameScreen.pause();
	}
	public void destroyApp(boolean unconditional) 
	{	
		menuScreen.cleanUp();
	}
	public static void quitApp() 
	{ 
		// destroyApp runs first so that menuScreen.cleanUp, which saves the settings, finishes
		// before the platform is told the MIDlet is done.
		instance.destroyApp(true); 
		instance.notifyDestroyed(); 
		instance=null;
	}
	
	//########################## IMAGE Functions //
	public static Image getImage(String file)
	{
		Image image=null;
		try
		{
			// For example, getImage("splash") reads /Images/splash.png. On an IOException the
			// method returns null.
			image=Image.createImage("/Images/"+file+".png");
		}
		catch(IOException e) {System.out.println("unable to load image "+file);}
		return image;
	}
	
	public static Image grabSubImage(Image srcImage, int x, int y, int width, int height)
	{
		Image subImage = null;
		try
		{
			// Only the right and bottom edges are checked. On a 64-pixel-wide sheet, x=48 with
			// width=16 passes, but x=50 returns null.
			if(x+width>srcImage.getWidth() || y+height>srcImage.getHeight()) return null;
			subImage = Image.createImage(width, height);
			Graphics g = subImage.getGraphics();
			// Drawing the sheet at (-x,-y) moves the requested region onto the new image's origin,
			// and the image size clips the rest.
			g.drawImage(srcImage, -x, -y, Graphics.TOP|Graphics.LEFT);
		}
		catch(Exception e) {return null;}
		return subImage;
	}
	
	public static Image[] grabSubImages(Image srcImage, int[][] positions)
	{
		try
		{
			Image[] subImages = new Image[positions.length];
			for(int i=0; i<positions.length; i++)
			{
				// Each row is {x, y, width, height}. If any piece fails, the whole result is null.
				subImages[i] = grabSubImage(srcImage, positions[i][0], positions[i][1], positions[i][2], positions[i][3]);
				if(subImages[i]==null) return null;
			}
			return subImages;
		}
		catch(Exception e) {return null;}
	}
}
