public class SysTimer
{
	private long startTime;
	public long currentSecs; //in milliseconds
	
	public void reset()
	{
		currentSecs=0;
		startTime=System.currentTimeMillis();
	}
	
	/**
	 * Only gaps under a second are added. Ticks 40 ms apart add 40, while a 1500 ms pause adds
	 * nothing.
	 */
	public long tick()
	{
		//gaps of a second or more are not counted
		if(System.currentTimeMillis()-startTime>=1000)
			startTime=System.currentTimeMillis();
		else
		{	
			currentSecs+=System.currentTimeMillis()-startTime;
			startTime=System.currentTimeMillis();
		}
		return currentSecs;
	}
	
	//displays past time
	public String toString()
	{
		return Long.toString(currentSecs);
	}
	
	//displays seconds left until the given time
	public String toString(long now)
	{
		// now is in milliseconds, so 30000 against 12500 gives "17".
		return Long.toString((now-currentSecs)/1000);
	}
	
	/**
	 * 12345 gives "12.34", dropping the last digit; 50 gives "0.05".
	 */
	public static final String timeToString(long time)
	{
		String ms=Long.toString(time);
		if(ms.length()>=4)
			return ms.substring(0,ms.length()-3)+
			"."+ms.substring(ms.length()-3,ms.length()-1);
		else return "0."+("00"+ms).substring(ms.length()-1,ms.length()+1);
	}
	
	
}
