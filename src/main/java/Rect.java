final class Rect
{	
	int x, y, type, damage;
	boolean fromPlayer;
	
	Rect()
	{
		// set default values
		x = 0;		y = 0;		type = 0;		damage = 0;
		// Shots count as the player's unless a caller says otherwise.
		fromPlayer = true;
	}
}
