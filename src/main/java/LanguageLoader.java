/*
 * Reads the interface strings from a bundled text resource, one string per line. It tries
 * /iso-8859-1.txt first and falls back to /utf8.txt. It returns null when neither resource exists
 * or an IOException occurs, so the caller can keep its built-in strings.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LanguageLoader 
{
	public LanguageLoader()
	{
		
	}
	
	public String[] ReadLangFile(int numStrings)
	{
		DataInputStream din=null;
		String[] langStrings = new String[numStrings];
		
		try
		{
			
			// 2000 is only the read chunk size. After reading, buf is replaced by the file's full
			// contents.
			byte[] buf = new byte[2000];
			Class cls = this.getClass();
			//first try iso 8859-1
			InputStream is=cls.getResourceAsStream("/iso-8859-1.txt");
			if(is!=null)
			{
				din = new DataInputStream(is);
				try
				{
					// The whole file is read, 2000 bytes at a time, and decoded at once.
					ByteArrayOutputStream bout = new ByteArrayOutputStream();
					int n;
					while((n=din.read(buf))>0) bout.write(buf, 0, n);
					buf = bout.toByteArray();
					din.close();
				}
				catch (Exception e){}
				
				// Decode buffer from ISO8859-1 encoding
				String data = new String(buf,"ISO8859_1");
				int start = 0;
				// Each search starts one character past the previous newline, and trim removes
				// that newline and any '\r'. For "PLAY\nOK\nRESUME" with 3 strings, this yields
				// "PLAY" and then "OK".
				for(int i=0; i<numStrings-1; i++)
				{
					langStrings[i] = data.substring(start, data.indexOf("\n",start+1)).trim();
					start = data.indexOf("\n",start+1);
				}
				// The last entry takes everything after the last newline used, so any extra lines
				// end up in it.
				langStrings[numStrings-1] = data.substring(start).trim();
			}
			else
			{
				is=cls.getResourceAsStream("/utf8.txt");
				if(is==null)
				{//language file missing
					System.err.println("Missing language file!");
					return null;
				}
				//utf8 file found, let's use that
				din = new DataInputStream(is);
				try
				{
					ByteArrayOutputStream bout = new ByteArrayOutputStream();
					int n;
					while((n=din.read(buf))>0) bout.write(buf, 0, n);
					buf = bout.toByteArray();
					din.close();
				}
				catch (Exception e){}

				// Decode buffer from UTF8 encoding
				String data = new String(buf,"UTF-8");
				// Uses the same line splitting as the ISO-8859-1 branch.
				int start = 0;
				for(int i=0; i<numStrings-1; i++)
				{
					langStrings[i] = data.substring(start, data.indexOf("\n",start+1)).trim();
					start = data.indexOf("\n",start+1);
				}
				langStrings[numStrings-1] = data.substring(start).trim();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		return langStrings;
	}
}
