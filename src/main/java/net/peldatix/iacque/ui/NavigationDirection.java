package net.peldatix.iacque.ui;

/**
 * Indicates the type of transition between main content screens
 */
public enum NavigationDirection 
{
	/**
	 * No direction indicator
	 */
	NONE,

	/**
	 * Forward direction
	 */
	FORWARD,

	/**
	 * Backward direction
	 */
	BACKWARD,
}
