package simple.input;

/**
 * One key event: the key's value (its char, else the Android key code, or a Keys constant), its
 * MIDP game action (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8, else 0) and the action (1 pressed,
 * 2 released).
 */
public class Key
{
	public int iValue;
	public int iGameAction;
	public int iAction;
}
