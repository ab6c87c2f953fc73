/*
 * Builds a random string of the given length from the 62 ASCII letters and digits; a length of
 * zero or less gives an empty string.
 */
package com.norlenex.engine.util;

import java.util.Random;

public class Randoms 
{
	public static final String allChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
	
	public static String randomString(int length) {
	    Random rand = new Random();
	    String result = "";
	    
	    char[] chars = allChars.toCharArray();
	    
		for (int i = 0; i<length; i++) {
	        
			result += chars[rand.nextInt(chars.length)];
		}
		return result;
	}

}
