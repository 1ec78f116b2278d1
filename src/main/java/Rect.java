final class Rect
{	
	int left, top, right, bottom;
	boolean visible;
	
	Rect()
	{
		// set default values
		left = 0;		top = 0;		right = 0;		bottom = 0;
		// Rects are visible unless a caller hides them.
		visible = true;
	}
}
