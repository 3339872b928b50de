/*
 * Enums naming indicator kinds, LED on/off/blink states and LED colors.
 */
package com.quanotra.cell.device.indicator;

public class INDICATION{
	public enum TYPE{
		SOUND,
		LED,
		VIBRATOR
	}
	
	public enum LED_STATUS{
		ON,
		OFF,
		BLINK
	}
	
	public enum LED_COLOR{
		GREEN,
		RED,
		YELLOW,
		NONE
	}
}
