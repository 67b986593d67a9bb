package simple.events;

/**
 * An event a module fires to the application: the sending module, its method and the data.
 */
public class Event
{
	private String strModuleName;
	private String strMethodName;
	private String strParams;
	private Object pData;

	public Event(String strModuleName, String strMethodName, String strParams, Object pData)
	{
		this.strModuleName = strModuleName;
		this.strMethodName = strMethodName;
		this.strParams = strParams;
		this.pData = pData;
	}

	public String getModuleName()
	{
		return strModuleName;
	}

	public String getMethodName()
	{
		return strMethodName;
	}

	public Object getData()
	{
		return pData;
	}
}
