import javax.microedition.rms.RecordStore;

/**
 * Keeps one byte array under a name: one RecordStore per name, holding a single record.
 */
public class SingleItemDB 
{
	//########################## LOAD
	/**
	 * Returns null when nothing is stored under the name or it cannot be read.
	 */
	public static byte[] load(String name)
	{
		RecordStore rs=null;
		try
		{
			rs=RecordStore.openRecordStore(name, false);
			// save() makes a new store each time, so its one record has the first ID, 1.
			return rs.getRecord(1);
		}
		catch(Exception e) {return null;}
		finally {close(rs);}
	}
	//########################## SAVE
	/**
	 * Replaces whatever was stored under the name; false when storing failed.
	 */
	public static boolean save(String name, byte[] data)
	{
		delete(name);
		RecordStore rs=null;
		try
		{
			rs=RecordStore.openRecordStore(name, true);
			rs.addRecord(data, 0, data.length);
			return true;
		}
		catch(Exception e) {return false;}
		finally {close(rs);}
	}
	//########################## DELETE
	public static void delete(String name)
	{
		try
		{
			RecordStore.deleteRecordStore(name);
		}
		catch(Exception e) {}
	}
	
	private static void close(RecordStore rs)
	{
		try
		{
			if(rs!=null) rs.closeRecordStore();
		}
		catch(Exception e) {}
	}
}
