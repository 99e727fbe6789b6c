/*
 * Prints type followed by str to standard output while isShowSystem is true.
 */
package com.sydara.app.client.util;

public class SystemOutUtil {

	private static boolean isShowSystem = true;
	
	public static void show(String type,String str) {
		if(isShowSystem){
			System.out.println(type + str);
		}
	}
}
