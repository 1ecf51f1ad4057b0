/*
 * Scores how well an approximate text matches a song name, and cleans names for matching and for
 * storage. getCoincidences runs normalize on both texts and then counts the matching words.
 * applyAllFilters chains normalize, clean and removeFileExtension in that order.
 */
package ahc.pidev.carlos.audiohovercontroller.util;

import java.text.NumberFormat;
import java.text.ParsePosition;

public class TextComparator {
	/**
	 * A guess word counts once if it is longer than two characters or is numeric, and it appears
	 * anywhere in the song, even inside a longer word. For example, "Dos Canciones" and "dos can"
	 * become "2 canciones" and "2 can", and both words match, so the result is 2.
	 */
	public static int getCoincidences(String song, String aprox) {
		song = normalize(song);
		aprox = normalize(aprox);
		
		// dividir en palabras
		String[] aproxWords = aprox.trim().split(" +");
		
		int accuracy = 0;
		for (int j=0; j<aproxWords.length; j++) {
			if (aproxWords[j].length() > 2 || isNumber(aproxWords[j])) {
				if (song.contains(aproxWords[j])) {
					accuracy = accuracy + 1;
				}
			}
		}
		
		return accuracy;
	}

	
	/**
	 * Returns true only when the default-locale parser consumes the whole text, so "12abc" stops
	 * at index 2 and fails; an empty string returns true.
	 */
	public static boolean isNumber(String text) {
	    NumberFormat formatter = NumberFormat.getInstance();
	    ParsePosition pos = new ParsePosition(0);
	    formatter.parse(text, pos);
	    return text.length() == pos.getIndex();
	}
	
	/**
	 * Lowercasing first lets accented capitals reach the accent replacements. Number words are
	 * replaced wherever they occur, not only as whole words.
	 */
	public static String normalize(String line) {
		String value = line;
		
		value = value.toLowerCase();
		
		value = value.replaceAll("á", "a");
		value = value.replaceAll("é", "e");
		value = value.replaceAll("í", "i");
		value = value.replaceAll("ó", "o");
		value = value.replaceAll("ú", "u");
		
		value = value.replaceAll("cero", "0");
		value = value.replaceAll("uno", "1");
		value = value.replaceAll("dos", "2");
		value = value.replaceAll("tres", "3");
		value = value.replaceAll("cuatro", "4");
		value = value.replaceAll("cinco", "5");
		value = value.replaceAll("seis", "6");
		value = value.replaceAll("siete", "7");
		value = value.replaceAll("ocho", "8");
		value = value.replaceAll("nueve", "9");
		
		return value;
	}
	
	public static String removeFileExtension(String dirty) {
		dirty = dirty.replaceAll(".aac", "");
		dirty = dirty.replaceAll(".wav", "");
		dirty = dirty.replaceAll(".mp4", "");
		dirty = dirty.replaceAll(".m4a", "");
		dirty = dirty.replaceAll(".amr", "");
		dirty = dirty.replaceAll(".mp3", "");
		return dirty;
	}
	
	public static String clean(String dirty) {
		return dirty.replaceAll("[^a-zA-Z0-9 ñ]", " ");
	}
	
	// applies all filters at once
	public static String applyAllFilters(String dirty) {
		// "Canción.MP3" becomes "cancion mp3" after clean, and the extension is still removed
		// because each pattern's leading dot is a regex wildcard that also matches the space.
		return removeFileExtension(clean(normalize(dirty)));
	}
	
	public static String getDatabaseWritable(String text) {
		text = text.replaceAll("ñ", "n");
		text = text.replace("'", "");
		text = text.replaceAll("\"", "");
		return text;
	}
}
