/*
 * Keeps a ten-entry score table sorted highest first and stores it as one SingleItemDB record
 * under "HighScores". Loading decodes the stored bytes and falls back to a table of zeros named
 * "-" when the record is missing or cannot be read. setHighScore inserts the new entry, pushes
 * lower entries down and saves at once.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HighScores 
{
	/**
	 * deserialize reads exactly this many ints and names, so changing the value makes records
	 * already stored unreadable.
	 */
	public static final int NUM_SCORES=10;
	
	//########################## MEMBERS
	public static MenuScreen menuScreen;  
	
	private int[] scores=new int[NUM_SCORES];
	private String[] names=new String[NUM_SCORES];
	
	//########################## INIT
	private HighScores(int[] _scores, String[] _names)
	{
		for(int i=0; i<NUM_SCORES; i++)
		{
			// Null or short arrays are padded with score 0 and name "-".
			if(_scores!=null && _names!=null && i<_scores.length && i<_names.length)
			{
				scores[i]=_scores[i];
				names[i]=_names[i];
			}
			else
			{
				scores[i]=0;
				names[i]="-";
			}
		}
	}
	
	//########################## SERIALISATION
	private static HighScores deserialize(byte[] data)
	{
		try
		{
			ByteArrayInputStream bais=new ByteArrayInputStream(data);
			DataInputStream dais=new DataInputStream(bais);
			int[] scores=new int[NUM_SCORES];
			String[] names=new String[NUM_SCORES];
			
			int c;
			StringBuffer buffer=new StringBuffer();
			
			for(int i=0; i<NUM_SCORES; i++)
			{
				// Record layout is ten ints, then ten names as 16-bit chars, each ended by ';'
				// (a ';' inside a name is written as char 31). serialize() writes the same order.
				scores[i]=dais.readInt();
			}
			for(int i=0; i<NUM_SCORES; i++)
			{
				buffer.delete(0, buffer.length());
				// Reads characters up to the terminating ';'. If the stream ends first, an
				// EOFException makes deserialize return null, and loadHighScores then uses an
				// empty table.
				while((c=dais.readChar())!=';')
				{
					buffer.append(c==31 ? ';' : (char)c);
				}
				names[i]=buffer.toString();
				// Matches the 10-character limit of the name field in MenuScreen.
				if(names[i].length()>10) names[i]=names[i].substring(0, 10);
			}
			dais.close();
			bais.close();
			return new HighScores(scores, names);
		}
		catch(Exception e) {return null;}
	}
	private byte[] serialize()
	{
		try
		{
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			DataOutputStream daos=new DataOutputStream(baos);
			for(int i=0; i<NUM_SCORES; i++)
			{
				daos.writeInt(scores[i]);
			}
			for(int i=0; i<NUM_SCORES; i++)
			{
				// writeChars writes two bytes per character and no length prefix, so the ';'
				// terminator alone marks where each name ends.
				daos.writeChars(names[i].replace(';', (char)31)+';');
			}
			daos.close();
			byte[] data=baos.toByteArray();
			baos.close();
			return data;
		}
		catch(IOException ex) {return null;}
	}
	
	//########################## GETSCORE
	public int getScore(int index)
	{
		if(index<0 || index>=NUM_SCORES) return -1;
		return scores[index];
	}
	public String getName(int index)
	{
		if(index<0 || index>=NUM_SCORES) return "";
		return names[index];
	}
	//########################## SETSCORE
	public boolean isHighScore(int _score)
	{System.out.println("New score:"+Integer.toString(_score));
System.out.println("Previous score:"+Integer.toString(scores[NUM_SCORES-1]));		
			// The score must be strictly greater than tenth place, so a score equal to it does not
			// qualify.
			return _score>scores[NUM_SCORES-1];
	}
	public boolean setHighScore(int _score, String _name)
	{
		if(!isHighScore(_score)) return false;
		// c climbs while the entry above is less than or equal to the new score, so a new score
		// goes above equal ones. With [50,40,40,30,0…] and 40, c stops at 1.
		int c=NUM_SCORES-1;
		while(c>0 && scores[c-1]<=_score) c--;
		// Copies from the bottom up so each entry is moved before it is overwritten. The old tenth
		// entry drops off.
		for(int i=NUM_SCORES-1; i>c; i--)
		{
			scores[i]=scores[i-1];
			names[i]=names[i-1];
		}
		scores[c]=_score;
		names[c]=_name;
		saveHighScores(this);
		
		return true;
	}
	public static void resetHighScores()
	{
		// After deletion, the next loadHighScores returns the empty default table.
		SingleItemDB.delete("HighScores");
	}
	//########################## LOAD
	public static HighScores loadHighScores()
	{
		HighScores hs=deserialize(SingleItemDB.load("HighScores"));
		if(hs==null) hs=new HighScores(null, null);
		return hs;
	}
	//########################## SAVE
	public static boolean saveHighScores(HighScores highScores)
	{
		byte[] data=highScores.serialize();
		if(data==null) return false;
		return SingleItemDB.save("HighScores", data);
	}
}
