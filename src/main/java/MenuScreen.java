/*
 * Runs the menu side of the game. A canvas paints either a splash image or a game-over message,
 * and forms handle high scores, instructions, settings, the about text and name entry; all of them
 * are shown through GameMidlet.instance.setDisplayable. One commandAction serves every screen and
 * tells commands apart by identity and by the Displayable they came from. The screen strings come
 * from the language file when it loads, otherwise from the defaults in str, and are looked up by
 * fixed index. Settings are restored at start-up and written back in cleanUp. showGameOver leads
 * through OK to name entry when the score qualifies, then to the score table.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Every screen reads str by fixed index (for example 6 quit, 23 game over, 29 back, 30 about), so
 * the order of entries must match the language file's lines.
 */
public class MenuScreen extends Canvas implements CommandListener
{
	//########################## VARIABLES
	public String[] str = new String[]{"PLAY",
											"OK",
											"RESUME",
											"HIGH SCORES",
											"INSTRUCTIONS",
											"SETTINGS",
											"QUIT",										// 6
											
											"Number of blocks",
											"Starting level",
											"Very Easy",
											"Easy",
											"Medium",
											"Hard",
											"Insane",
											"Impossible",								// 14
											
											"New high score!",
											
											"The bar at the bottom of the screen indicates the time left to move the block string. If the time runs out, the block string will stop where it is. The bar is replenished for each new block string.",
											"Several special blocks can appear. You can use them to blow up blocks, but you don't get points for blocks destroyed in this way.",
											"Form horizontal, vertical or diagonal rows of three or more similar blocks to remove them. You score bonus points for removing more blocks at a time.",
											"When the first block of the string hits a block on the playing area or the edge of the playing area, the string will stop and the blocks will remain where they are. A new string will be deployed.",
											"Move the strings of blocks that appear from the left side of the screen by using the directional buttons.",
											"As the game progresses, the block strings will grow longer and the time for moving them gets shorter. The game ends when the left side of the playing area gets blocked in such a way that new block strings can not be deployed.",
											"You can pause the game by pressing the 0 button. Pressing a soft key will return you to the menu. If your game is interrupted by a call or you choose to return to the menu, you can resume the game by selecting Continue.",
											"Game Over",										// 23
											
											"Sounds",
											"On",
											"Off",
											
											"Paused",
											"Your name",
											"BACK",
											"ABOUT",
											"Score: ",
											"Level: "};
	
	/**
	 * mode selects what paint draws and whether OK on the canvas means the end of a game. Until
	 * showMenu runs it is 0, which paints the splash.
	 */
	public static final byte MODE_MENU=1;
	public static final byte MODE_GAMEOVER=2;
	
	private byte mode;
	private int score=0;
	
	private Image splashImage;
	
	private Command playCommand;	
	private Command backCommand;
	private Command okCommand;
	private Command aboutCommand;
	private Command instructionsCommand;
	private Command highScoresCommand;
	private Command resumeCommand;
	private Command settingsCommand;
	private Command quitCommand;
	
	private Form highScoresForm;
	private Form newHighScoreForm;
	private Form instructionsForm;
	private Form settingsForm;
	private Form aboutForm;
	private TextField nameField;
	
	private HighScores highScores;
	
	/**
	 * Set when OK on the game-over screen finds a qualifying score. It is cleared after the name
	 * is stored and by showMenu, so a score is entered at most once.
	 */
	boolean newHighScore;
	
	public GameScreen gameScreen;
		
	public ChoiceGroup difficulty;
	public ChoiceGroup level;
	public ChoiceGroup sound;
	
	//########################## INIT
	public MenuScreen()
	{		
		// Commands that showMenu and showGameOver add to the canvas are later handled by
		// commandAction.
		this.setCommandListener(this);
		
		try
		{
			init();
		}
		catch(Exception e) {e.printStackTrace();}		
	}
	
	private void init() throws Exception
	{
		LanguageLoader langLoader = new LanguageLoader();
		// One line per entry of str, so the language file must hold its lines in the same order
		// as these defaults.
		String[] loadedStrings = langLoader.ReadLangFile(str.length);
		// Null means no usable language file was found, so the English defaults stay.
		if (loadedStrings!=null)
			str = loadedStrings;
		
		gameScreen = new GameScreen(this);
		
		splashImage = GameMidlet.getImage("splash");
		
		//create the bottom commands too. we only add
		//and remove them as needed to get the desired effect
		quitCommand = new Command(str[6], Command.STOP, 10);
		backCommand=new Command(str[29], Command.BACK, 1);
		okCommand=new Command(str[1], Command.OK, 1);
		
		//create top commands. they are shown only in menus
		playCommand = new Command(str[0], Command.SCREEN, 2);
		// Priority 1 places resume ahead of play (2) in the menu ordering.
		resumeCommand = new Command(str[2], Command.SCREEN, 1);
		settingsCommand = new Command(str[5], Command.SCREEN, 3);
		instructionsCommand = new Command(str[4], Command.SCREEN, 4); 
		highScoresCommand = new Command(str[3], Command.SCREEN, 5);
		aboutCommand = new Command(str[30], Command.SCREEN, 7);
		
		//create the about form
		aboutForm = new Form(str[30]); 
		aboutForm.append("Version:\n 1.11.12\nCopyright:\n Sample Studio");
		aboutForm.addCommand(backCommand);
		aboutForm.setCommandListener(this);
        
		//create the highscores form and add a back command
		highScoresForm=new Form(str[3]);
		highScoresForm.addCommand(backCommand);
		highScoresForm.setCommandListener(this);
		
		//create the new highscores form and add an ok command
		newHighScoreForm=new Form(str[15]);
		// The 10-character limit matches the truncation HighScores applies when it loads names.
		nameField=new TextField(str[28], "", 10, TextField.ANY);
		newHighScoreForm.append(nameField);
		newHighScoreForm.addCommand(okCommand);
		newHighScoreForm.setCommandListener(this);
		
		//create the instructions form and add a back command
		instructionsForm=new Form(str[4]);
		instructionsForm.append(str[16]);
		instructionsForm.append(str[17]);
		instructionsForm.append(str[18]);
		instructionsForm.append(str[19]);
		instructionsForm.append(str[20]);
		instructionsForm.append(str[21]);
		instructionsForm.append(str[22]);
		instructionsForm.addCommand(backCommand);
		instructionsForm.setCommandListener(this);
		
		//custom form containing all the settings
		difficulty = new ChoiceGroup(str[7], Choice.EXCLUSIVE);
		// The index stored is the position in this list; default index 1 selects "4".
		difficulty.append("3", null);
		difficulty.append("4", null);
		difficulty.append("5", null);
		difficulty.append("6", null);
		difficulty.append("7", null);
		difficulty.setSelectedIndex(1, true);
		
		settingsForm = new Form(str[5]);
		level = new ChoiceGroup(str[8], Choice.EXCLUSIVE);
		level.append(str[10], null);
		level.append(str[11], null);
		level.append(str[12], null);
		level.append(str[13], null);
		level.append(str[14], null);
		// Index 0 selects str[10] as the default starting level.
		level.setSelectedIndex(0, true);
		
		sound = new ChoiceGroup(str[24], Choice.EXCLUSIVE);
		sound.append(str[25], null);
		sound.append(str[26], null);
		// Index 0 is str[25]; "On" in the default strings.
		sound.setSelectedIndex(0, true);
		
		settingsForm.append(sound);
		settingsForm.append(difficulty);
		settingsForm.append(level);						
		
		settingsForm.addCommand(backCommand);
		settingsForm.setCommandListener(this);
		
		// Must run after the choice groups exist, because it overrides the default selections just
		// set.
		loadSettings();
		
		highScores=HighScores.loadHighScores();
	}
	
	//########################## COMMANDS
	public void commandAction(Command c, Displayable d)
	{
		// Quit is recognised by its STOP type rather than by identity, so any STOP command quits
		// the application.
		if(c.getCommandType()==Command.STOP)//quit command
		{				
			GameMidlet.quitApp();
		}
		else if(c==playCommand)
		{
			newGame();
		}
		else if(c==instructionsCommand)
		{
			showInstructions();
		}
		else if(c==aboutCommand)
		{
			showAbout();
		}
		else if(c==highScoresCommand)
		{
			showHighScores();
		}
		else if(c==settingsCommand)
		{
			showSettings();
		}
		else if(c==backCommand)
		{
			// Back only returns to the menu from these four forms.
			if(d==highScoresForm || d==instructionsForm || d==settingsForm || d==aboutForm) 
			{	
				showMenu();
			}
		}
		else if(c==resumeCommand)
		{
			// The game screen is shown only when quickLoad reports success; otherwise the menu
			// stays.
			if (gameScreen.quickLoad())
				GameMidlet.instance.setDisplayable(gameScreen);
		}
		// This is a separate if rather than an else-if, because okCommand is not matched above.
		// The same command serves both the name form and the game-over canvas, and d tells them
		// apart.
		if(c==okCommand)
		{
			if(d==newHighScoreForm)
			{
				// The flag stops a repeated OK from storing the same score twice.
				if(newHighScore) highScores.setHighScore(score, nameField.getString());
				newHighScore=false;
				showHighScores();
			}
			if(d==this && mode==MenuScreen.MODE_GAMEOVER)
			{
				// A qualifying score opens name entry. Any other score returns straight to the
				// menu.
				if(highScores.isHighScore(score))
				{
					newHighScore=true;
					GameMidlet.instance.setDisplayable(newHighScoreForm);
				}
				else
				{
					showMenu();
				}
			}
		}
	}
	
	//########################## MENU METHODS
	public void showMenu()
	{			
		// Removes the commands left over from game-over or back, then adds the menu set.
		this.removeCommand(okCommand);
		this.removeCommand(backCommand);
		this.addCommand(quitCommand);
		this.addCommand(playCommand);
		this.addCommand(instructionsCommand);
		this.addCommand(highScoresCommand);
		this.addCommand(settingsCommand);
		this.addCommand(aboutCommand);
		// Resume is offered only while a quick save record exists; newGame deletes that record.
		if (SingleItemDB.load("QuickSave")!=null)
			this.addCommand(resumeCommand);
		mode=MenuScreen.MODE_MENU;
		newHighScore=false;
		GameMidlet.instance.setDisplayable(this);
	}
	
	public void showInstructions()
	{
		GameMidlet.instance.setDisplayable(instructionsForm);
	}
	
	public void showAbout()
	{
		GameMidlet.instance.setDisplayable(aboutForm);
	}
	
	public void showHighScores()
	{
		// Deletes index 0 as many times as there are items, which empties the form before it is
		// refilled.
		for(int i=highScoresForm.size(); i>0; i--) 
			highScoresForm.delete(0);
        if (highScores==null)
            highScores=HighScores.loadHighScores();
        for(int i=0; i<HighScores.NUM_SCORES; i++)
		{
			// An empty table shows lines such as "1. 0 -".
			highScoresForm.append(""+(i+1)+". "+highScores.getScore(i)+" "+highScores.getName(i)+'\n');
		}
		GameMidlet.instance.setDisplayable(highScoresForm);
	}

	public void showSettings()
	{			
		GameMidlet.instance.setDisplayable(settingsForm);
	}
	
	public void showGameOver(int _score)
	{
		score=_score;
		mode=MenuScreen.MODE_GAMEOVER;
		// Removes every menu command so that OK is the only way off the game-over screen.
		this.removeCommand(backCommand);
		this.removeCommand(playCommand);
		this.removeCommand(quitCommand);
		this.removeCommand(instructionsCommand);
		this.removeCommand(highScoresCommand);
		this.removeCommand(resumeCommand);
		this.removeCommand(settingsCommand);
		this.removeCommand(aboutCommand);
		
		this.addCommand(okCommand);
		GameMidlet.instance.setDisplayable(this);
	}
	
	//########################## GAME HANDLING
	public void newGame()
	{	
		// Removing the quick save stops the menu from offering resume for the replaced game.
		SingleItemDB.delete("QuickSave");
		gameScreen.newGame();
		GameMidlet.instance.setDisplayable(gameScreen);
	}
	
	public void update(Graphics g)
	{
		paint(g);
	}
	
	protected void paint(Graphics g)
	{
		// Any mode other than game-over, including the initial 0, paints the splash.
		switch (mode)
		{
			case MenuScreen.MODE_GAMEOVER:
				paintGameOver(g);
				break;
            default:
				paintSplash(g);
				break;
		}
	}
	
	private void paintSplash(Graphics g)
	{
		int w = this.getWidth();
		int h = this.getHeight();
		
		// Draw background
		g.setColor(255,255,255);
		g.fillRect(0, 0, w, h);
		
		g.drawImage(splashImage, w/2, h/2, Graphics.HCENTER|Graphics.VCENTER);
	}
	
	private void paintGameOver(Graphics g)
	{
		int w = this.getWidth();
		int h = this.getHeight();

		g.setColor(0,0,0);
		g.fillRect(0,0,w,h);
		
		g.setColor(250, 200, 150);
		// str[23] is drawn with its baseline at the vertical centre, horizontally centred.
		g.drawString(str[23], w/2, h/2, Graphics.BASELINE|Graphics.HCENTER);
	}
	
	//##########################  
	public void cleanUp()
	{
		// The game screen is cleaned up first, then the settings are written.
		gameScreen.cleanUp();
		saveSettings();
	}	
	
	private void loadSettings()
	{
		byte[] buf = SingleItemDB.load("Settings");
		// With no saved record, the defaults chosen in init stay.
		if (buf==null || buf.length==0) return;
		
		ByteArrayInputStream bais = new ByteArrayInputStream(buf);
		DataInputStream dis = new DataInputStream(bais);
		try
		{
			// The read order (difficulty, level, sound) must match saveSettings. An invalid index
			// throws, the exception is ignored, and the remaining selections keep their current
			// values.
			difficulty.setSelectedIndex(dis.readInt(), true);
			level.setSelectedIndex(dis.readInt(), true);
			sound.setSelectedIndex(dis.readInt(), true);
			
			dis.close();
		} catch (Exception e) {}
	}
	private void saveSettings()
	{
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try
		{
			dos.writeInt(difficulty.getSelectedIndex());
			dos.writeInt(level.getSelectedIndex());
			dos.writeInt(sound.getSelectedIndex());
			
			dos.close();
		} catch (Exception e) {}
			
		// The record is three ints, 12 bytes, in the order loadSettings reads them.
		SingleItemDB.save("Settings",baos.toByteArray());
	}
}
