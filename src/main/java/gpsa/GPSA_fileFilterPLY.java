package gpsa;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * An implementation of a JFileChooser FileFilter based on the ".ply" filename
 * extension.
 */
public class GPSA_fileFilterPLY extends FileFilter implements java.io.FileFilter {

	// Accept all directories and all .ply files.
	@Override
	public boolean accept(File pathname) {
		// Case-insensitive extension check; directories pass so the chooser can still navigate
		// into them.
		return pathname.getName().toLowerCase().endsWith(".ply") || pathname.isDirectory();
	}

	// The description of this filter
	@Override
	public String getDescription() {
		return "*.ply";
	}
}
