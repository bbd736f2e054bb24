/*
 * Saves and restores the last used directory in a text file in the user's home directory.
 * saveConfig overwrites that file with one LASTDIR line holding the quoted path. getConfig reads
 * it line by line, splits each at its first space, upper-cases the keyword and dequotes the rest,
 * returning the first non-empty LASTDIR value as a File. A missing file or a parse failure yields
 * null.
 */
package gpsa;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Persistent storage of GPSA settings
 */
public class GPSA_config {

	static String cfgFileName = "gpsa.configuration"; // stored in user.home

	public GPSA_config() {
	}

	public File getConfig() {

		BufferedReader inFileBuf = null;

		String configCmd = "";
		String configParm = "";

		String filename = System.getProperty("user.home") + File.separator;
		filename += cfgFileName;

		FileReader inFile;
		try {
			inFile = new FileReader(new File(filename));
		} catch (FileNotFoundException e) {
			// this should be only a case when the config file is missing
			return null;
		}

		try {
			inFileBuf = new BufferedReader(inFile);
			String configString;
			while ((configString = inFileBuf.readLine()) != null) {

				// A line with no space makes indexOf return -1, so substring throws and the whole
				// read returns null, even if a later line holds LASTDIR.
				configString = configString.trim(); // remove any leading and
														// trailing spaces
				configCmd = configString.substring(0, configString.indexOf(" "));
				configCmd = configCmd.toUpperCase();
				// For example, LASTDIR "/data/scans" gives "/data/scans" here and /data/scans
				// after dequote.
				configParm = configString.substring(configString.indexOf(" ")).trim();
				configParm = dequote(configParm);

				if (configCmd.length() > 0) {
					if (configCmd.equals("LASTDIR") && configParm.length() > 0) {
						File file = new File(configParm);
						return file;
					}
				}
			}
		} catch (Exception ee) {
			try {
				inFileBuf.close();
				return null;
			} catch (IOException ex1) {
				return null;
			}
		} finally {
			try {
				inFileBuf.close();
			} catch (IOException ex) {
				return null;
			}
		}
		return null;
	}

	public void saveConfig(File currentDirectory) {
		BufferedWriter outFileWriter;
		try {
			outFileWriter = new BufferedWriter(
					new FileWriter(new File(System.getProperty("user.home") + File.separator + cfgFileName), false));
			// Quoting keeps leading or trailing spaces in the path from being lost to the trim in
			// getConfig.
			outFileWriter.write("LASTDIR \"" + currentDirectory + "\"");
			outFileWriter.newLine();
			outFileWriter.close();
		} catch (Exception ese) {
		}
	}

	/**
	 * A trailing quote is removed only when a leading one was, so an unquoted value ending in a
	 * quote keeps it.
	 */
	private String dequote(String s) {
		if (s.startsWith("\"")) {
			s = s.substring(1);
			if (s.endsWith("\"")) {
				s = s.substring(0, s.length() - 1);
			}
		}
		return s;
	}
}
