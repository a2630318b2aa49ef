/* Stand-in for the host's string tools. */
package ch.rgw.tools;

public class StringTool {
	/** The index of s in array, or -1. */
	public static int getIndex(String[] array, String s){
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(s)) {
				return i;
			}
		}
		return -1;
	}
	
	/** "MÜLLER-MEIER" gives "Müller-Meier", null gives "". */
	public static String normalizeCase(String s){
		StringBuilder sb = new StringBuilder(s == null ? "" : s.toLowerCase());
		for (int i = 0; i < sb.length(); i++) {
			if (i == 0 || !Character.isLetter(sb.charAt(i - 1))) {
				sb.setCharAt(i, Character.toUpperCase(sb.charAt(i)));
			}
		}
		return sb.toString();
	}
}
