package za.co.cysato.gt.ui.entity;

/**
 * Theme Enum
 */
public enum Theme {
		DARK,
		LIGHT
	}
