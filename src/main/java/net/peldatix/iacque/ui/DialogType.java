package net.peldatix.iacque.ui;

/**
 * Enumeration to identify a custom dialog type
 */
public enum DialogType
{
	/**
	 * Ordinals follow declaration order, so reordering changes any compared or stored ordinal.
	 */
	WAIT,

	INFO,

	MESSAGE,
}
