package zenratra.com.girtcalculator.util;

import java.io.File;

public class FileSystemHelper {

	/**
	 * The path with one separator at its end.
	 */
	public static String addDirSep(String percorso) {
		return percorso.endsWith(File.separator) ? percorso : percorso + File.separator;
	}
}
