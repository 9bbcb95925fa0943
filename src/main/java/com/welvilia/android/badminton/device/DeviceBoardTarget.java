/*
 * Empty public class with no fields or methods.
 */
package com.welvilia.android.badminton.device;

public class DeviceBoardTarget  {
	
}
