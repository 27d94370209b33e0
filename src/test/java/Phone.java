import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Test harness: runs GameMidlet in MicroEmulator's headless phone, in the test's own JVM, and
 * drives it as the phone does. A game record follows the layout GameScreen.writeState documents.
 */
class Phone
{
	// Offsets of writeState's 21 ints after the grids and the queue
	static final int COLOURS=2, RESERVED=4, SCORE=5, TURNS=6, LEVEL=7, TIMER=17;
	static final int RIGHT=3;

	/** Board size in cells, the two hidden columns included; where the record's 21 ints start. */
	static int width, height, fieldsAt;

	/** A new phone with empty storage, the MIDlet started on it. */
	static GameMidlet start()
	{
		// The last phone's MIDlet quits first, or the host would destroy it onto the new storage.
		if(GameMidlet.instance!=null) GameMidlet.quitApp();
		Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "GameMidlet"});
		settle();
		GameScreen game=GameMidlet.instance.menuScreen.gameScreen;
		width=game.getWidth()/9+2;
		height=game.getHeight()/9;
		fieldsAt=2*width*height+30;
		return GameMidlet.instance;
	}

	/** The MIDlet started again on the same phone, its storage kept. */
	static GameMidlet restart()
	{
		((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true);
		settle();
		return GameMidlet.instance;
	}

	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current()
	{
		return display().getCurrent();
	}

	/** Waits until the phone has handled every event queued so far, and those they queue. */
	static void settle()
	{
		for(int i=0; i<3; i++)
		{
			final Object done=new Object();
			synchronized(done)
			{
				display().getDisplay().callSerially(new Runnable()
				{
					public void run() {synchronized(done) {done.notify();}}
				});
				try {done.wait(5000);} catch(InterruptedException e) {}
			}
		}
	}

	/** The labels of the commands the current screen offers. */
	static Vector labels()
	{
		Vector commands=display().getCurrentUI().getCommandsUI();
		Vector labels=new Vector();
		for(int i=0; i<commands.size(); i++)
			labels.addElement(((CommandUI)commands.elementAt(i)).getCommand().getLabel());
		return labels;
	}

	/** Chooses the command with this label on the current screen, as the phone's soft keys do. */
	static void choose(String label)
	{
		int i=labels().indexOf(label);
		if(i<0) throw new AssertionError("no command "+label+" on "+current());
		display().commandAction(((CommandUI)display().getCurrentUI().getCommandsUI().elementAt(i)).getCommand(), current());
		settle();
	}

	/** Paints n frames, each a step of the game, and returns the last one. */
	static Image frames(Canvas canvas, int n)
	{
		Image image=Image.createImage(canvas.getWidth(), canvas.getHeight());
		for(int i=0; i<n; i++)
		{
			if(canvas instanceof GameScreen) ((GameScreen)canvas).paint(image.getGraphics());
			else ((MenuScreen)canvas).paint(image.getGraphics());
		}
		return image;
	}

	static int pixel(Image image, int x, int y)
	{
		int[] rgb=new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0]&0xFFFFFF;
	}

	/**
	 * A game record: the board's cells as {x, y, value}, the moving string's cells head first,
	 * heading right. Without a string the next frame spawns one.
	 */
	static int[] game(int[][] cells, int[][] string)
	{
		int[] record=new int[fieldsAt+21];
		for(int i=0; i<cells.length; i++) record[cells[i][0]*height+cells[i][1]]=cells[i][2];
		int q=2*width*height;
		for(int i=0; i<10; i++) record[q+3*i]=i<string.length ? string[i][0] : -1;
		for(int i=0; i<string.length; i++) record[q+3*i+1]=string[i][1];
		int[] fields={RIGHT, RIGHT, 7, 3, string.length, 0, 0, 0, 1, 0, string.length==0 ? 1 : 0, 1, 0, 3, 0, 30, 30, 0, 200, 5, 1};
		System.arraycopy(fields, 0, record, fieldsAt, fields.length);
		return record;
	}

	static int field(int[] record, int field)
	{
		return record[fieldsAt+field];
	}

	static void set(int[] record, int field, int value)
	{
		record[fieldsAt+field]=value;
	}

	static int cell(int[] record, int x, int y)
	{
		return record[x*height+y];
	}

	/** Stores the record as the quick save. */
	static void store(int[] record)
	{
		ByteArrayOutputStream bytes=new ByteArrayOutputStream();
		DataOutputStream out=new DataOutputStream(bytes);
		try {for(int i=0; i<record.length; i++) out.writeInt(record[i]);} catch(IOException e) {throw new AssertionError(e);}
		SingleItemDB.save("QuickSave", bytes.toByteArray());
	}

	/** Loads the record as RESUME does and lets it go on, while the menu stays shown. */
	static GameScreen play(int[] record)
	{
		store(record);
		GameScreen game=GameMidlet.instance.menuScreen.gameScreen;
		if(!game.quickLoad()) throw new AssertionError("not loaded");
		game.keyPressed(Canvas.KEY_NUM0);
		return game;
	}

	/** The running game's state, as quickSave writes it. */
	static int[] state(GameScreen game)
	{
		game.quickSave();
		byte[] data=SingleItemDB.load("QuickSave");
		int[] record=new int[data.length/4];
		DataInputStream in=new DataInputStream(new ByteArrayInputStream(data));
		try {for(int i=0; i<record.length; i++) record[i]=in.readInt();} catch(IOException e) {throw new AssertionError(e);}
		return record;
	}
}
