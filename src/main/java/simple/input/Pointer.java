package simple.input;

/**
 * One pointer's state: its key, position, value, screen and last action (see Pointers).
 */
public class Pointer
{
	public int iKey;
	public int iPositionX;
	public int iPositionY;
	public int iValue;
	public int iScreenIndex;
	public int iAction;

	public void copy(Pointer pPointer)
	{
		iKey = pPointer.iKey;
		iPositionX = pPointer.iPositionX;
		iPositionY = pPointer.iPositionY;
		iValue = pPointer.iValue;
		iScreenIndex = pPointer.iScreenIndex;
		iAction = pPointer.iAction;
	}
}
