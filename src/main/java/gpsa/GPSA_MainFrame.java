package gpsa;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import selranex.ICP;
import selranex.Points3D;
import selranex.Tree;

/**
 * <p>
 * The main window of GPSA: menus to open .ply surfaces, to run the generalized Procrustes
 * surface alignment on them and to save the results, and a log of what each action did.
 */
public class GPSA_MainFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * Maximum number of points in a leaf of a surface's Tree
	 */
	private static final int POINTS_PER_LEAF = 32;
	/**
	 * Maximum number of GPSA rounds
	 */
	private static final int MAX_ROUNDS = 30;
	/**
	 * Root mean square change of the mean below which the rounds end
	 */
	private static final double MEAN_TOLERANCE = 1e-6;

	/**
	 * Main panel in frame
	 */
	private JPanel jContentPane = null;
	/**
	 * Menu bar
	 */
	private JMenuBar jJMenuBar = null;
	/**
	 * File menu
	 */
	private JMenu jMenu_File = null;
	/**
	 * GPSA menu
	 */
	private JMenu jMenu_GPSA = null;
	/**
	 * Log of the actions
	 */
	JTextArea jTextArea_Log = null;

	/**
	 * Persistent settings (last directory)
	 */
	private GPSA_config config = new GPSA_config();
	/**
	 * Time of the GPSA run
	 */
	private GPSA_time time = new GPSA_time();

	/**
	 * Loaded .ply files, their surfaces and the surfaces' trees, in the same order
	 */
	private List<File> files = new ArrayList<File>();
	private List<Points3D> surfaces = new ArrayList<Points3D>();
	private List<Tree> trees = new ArrayList<Tree>();
	/**
	 * Mean surface of the last GPSA run, null before any run on the loaded surfaces
	 */
	private Points3D mean = null;

	public GPSA_MainFrame() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		this.setSize(700, 500);
		this.setTitle("GPSA");
		this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		this.setJMenuBar(getJJMenuBar());
		this.setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jTextArea_Log = new JTextArea();
			jTextArea_Log.setEditable(false);
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(new JScrollPane(jTextArea_Log), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jJMenuBar
	 * 
	 * @return javax.swing.JMenuBar
	 */
	private JMenuBar getJJMenuBar() {
		if (jJMenuBar == null) {
			jJMenuBar = new JMenuBar();
			jJMenuBar.add(getJMenu_File());
			jJMenuBar.add(getJMenu_GPSA());
		}
		return jJMenuBar;
	}

	/**
	 * This method initializes jMenu_File
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getJMenu_File() {
		if (jMenu_File == null) {
			jMenu_File = new JMenu("File");
			jMenu_File.setMnemonic('F');
			jMenu_File.add(getJMenuItem("Open PLY files", new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					JFileChooser chooser = new JFileChooser(config.getConfig());
					chooser.setFileFilter(new GPSA_fileFilterPLY());
					chooser.setMultiSelectionEnabled(true);
					if (chooser.showOpenDialog(GPSA_MainFrame.this) == JFileChooser.APPROVE_OPTION) {
						config.saveConfig(chooser.getCurrentDirectory());
						openFiles(chooser.getSelectedFiles());
					}
				}
			}));
			jMenu_File.add(getJMenuItem("Open PLY directory", new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					File dir = chooseDirectory();
					if (dir != null) {
						openDirectory(dir);
					}
				}
			}));
			jMenu_File.add(getJMenuItem("Save results", new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					File dir = chooseDirectory();
					if (dir != null) {
						saveResults(dir);
					}
				}
			}));
		}
		return jMenu_File;
	}

	/**
	 * This method initializes jMenu_GPSA
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getJMenu_GPSA() {
		if (jMenu_GPSA == null) {
			jMenu_GPSA = new JMenu("GPSA");
			jMenu_GPSA.setMnemonic('G');
			jMenu_GPSA.add(getJMenuItem("Run GPSA", new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The menus stay disabled while the run moves the surfaces.
					jMenu_File.setEnabled(false);
					jMenu_GPSA.setEnabled(false);
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								runGPSA();
							} finally {
								SwingUtilities.invokeLater(new Runnable() {
									@Override
									public void run() {
										jMenu_File.setEnabled(true);
										jMenu_GPSA.setEnabled(true);
									}
								});
							}
						}
					}).start();
				}
			}));
		}
		return jMenu_GPSA;
	}

	private JMenuItem getJMenuItem(String text, ActionListener action) {
		JMenuItem jMenuItem = new JMenuItem(text);
		jMenuItem.addActionListener(action);
		return jMenuItem;
	}

	/**
	 * Asks for a directory, starting in the last one; the chooser's directory is stored.
	 * 
	 * @return the chosen directory, or null on cancel
	 */
	private File chooseDirectory() {
		JFileChooser chooser = new JFileChooser(config.getConfig());
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		config.saveConfig(chooser.getCurrentDirectory());
		return chooser.getSelectedFile();
	}

	/**
	 * Appends a line to the log, from any thread.
	 */
	void log(final String line) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				jTextArea_Log.append(line + "\n");
			}
		});
	}

	/**
	 * Replaces the loaded surfaces with those of the given files; a file that cannot be read is
	 * reported and left out.
	 */
	void openFiles(File[] plyFiles) {
		files.clear();
		surfaces.clear();
		trees.clear();
		mean = null;
		for (File file : plyFiles) {
			try {
				Points3D surface = new Points3D(file.getPath());
				trees.add(new Tree(POINTS_PER_LEAF, surface));
				surfaces.add(surface);
				files.add(file);
				log("Loaded " + file.getName() + ": " + surface.numPoints + " points");
			} catch (Exception e) {
				log("Cannot read " + file.getName() + ": " + e.getMessage());
			}
		}
		log(surfaces.size() + " surfaces loaded.");
	}

	/**
	 * Lists the directory's .ply files sorted by name and loads the sequence that
	 * GPSA_VisAutoSeqDlg asks for.
	 */
	void openDirectory(File dir) {
		File[] plyFiles = listPLY(dir);
		if (plyFiles.length == 0) {
			log("No .ply file in " + dir);
			return;
		}
		GPSA_VisAutoSeqDlg dialog = new GPSA_VisAutoSeqDlg(this, 0, plyFiles.length - 1, 1);
		dialog.setVisible(true);
		if (!dialog.isOK) {
			return;
		}
		try {
			openSequence(plyFiles, dialog.getBegin(), dialog.getEnd(), dialog.getSteps());
		} catch (ParseException e) {
			log("Begin and End must be numbers: " + e.getMessage());
		}
	}

	/**
	 * @return the .ply files of the directory, sorted by name
	 */
	File[] listPLY(File dir) {
		List<File> plyFiles = new ArrayList<File>();
		File[] listed = dir.listFiles(new GPSA_fileFilterPLY());
		for (File file : listed == null ? new File[0] : listed) {
			if (file.isFile()) {
				plyFiles.add(file);
			}
		}
		File[] sorted = plyFiles.toArray(new File[0]);
		Arrays.sort(sorted);
		return sorted;
	}

	/**
	 * Loads the files at positions begin, begin + steps, ... up to end.
	 */
	void openSequence(File[] plyFiles, double begin, double end, int steps) {
		List<File> sequence = new ArrayList<File>();
		for (int i = (int) Math.max(0, Math.ceil(begin)); i <= end && i < plyFiles.length; i += steps) {
			sequence.add(plyFiles[i]);
		}
		if (sequence.isEmpty()) {
			log("The sequence " + begin + " to " + end + " by " + steps + " selects no file.");
			return;
		}
		openFiles(sequence.toArray(new File[0]));
	}

	/**
	 * Generalized Procrustes surface alignment of the loaded surfaces: each is centred and scaled
	 * to unit size, then aligned onto the mean, which starts as the first surface and becomes the
	 * average of the corresponding points, round after round, until it stops changing.
	 */
	void runGPSA() {
		if (surfaces.size() < 2) {
			log("GPSA needs at least two surfaces; " + surfaces.size() + " loaded.");
			return;
		}
		time.clear();
		time.start();
		log("GPSA started " + time.getStartTime());
		for (int k = 0; k < surfaces.size(); k++) {
			ICP.normalize(surfaces.get(k), trees.get(k));
		}
		double[][] meanData = new double[surfaces.get(0).numPoints][];
		for (int i = 0; i < meanData.length; i++) {
			meanData[i] = surfaces.get(0).data[i].clone();
		}
		Points3D currentMean = new Points3D(meanData);
		ICP[] icps = new ICP[surfaces.size()];
		for (int round = 1; round <= MAX_ROUNDS; round++) {
			double[][] newMean = new double[meanData.length][3];
			for (int k = 0; k < surfaces.size(); k++) {
				icps[k] = new ICP(surfaces.get(k), trees.get(k), currentMean.data);
				for (int i = 0; i < newMean.length; i++) {
					for (int c = 0; c < 3; c++) {
						newMean[i][c] += icps[k].correspondences[i][c] / surfaces.size();
					}
				}
			}
			Points3D nextMean = new Points3D(newMean);
			ICP.normalize(nextMean, null);
			double change = 0.0;
			for (int i = 0; i < newMean.length; i++) {
				change += Math.pow(ICP.distance(newMean[i], currentMean.data[i]), 2) / newMean.length;
			}
			currentMean = nextMean;
			log("Round " + round + ": mean changed by " + Math.sqrt(change) + ", elapsed "
					+ time.getCurrentElapsedTime());
			if (Math.sqrt(change) < MEAN_TOLERANCE) {
				break;
			}
		}
		mean = currentMean;
		time.stop();
		log("GPSA stopped " + time.getStopTime() + ", elapsed " + time.getElapsedTime());
		for (int k = 0; k < surfaces.size(); k++) {
			log(files.get(k).getName() + ": distance to the mean " + icps[k].rmsDistance);
		}
	}

	/**
	 * Saves each aligned surface as NAME_aligned.ply after its file NAME.ply, and the mean as
	 * mean.ply, in the directory.
	 */
	void saveResults(File dir) {
		if (mean == null) {
			log("Nothing to save: run GPSA first.");
			return;
		}
		for (int k = 0; k < surfaces.size(); k++) {
			save(surfaces.get(k), dir, files.get(k).getName().replaceFirst("(?i)\\.ply$", "") + "_aligned.ply");
		}
		save(mean, dir, "mean.ply");
	}

	private void save(Points3D surface, File dir, String name) {
		try {
			surface.save(new File(dir, name).getPath());
			log("Saved " + name);
		} catch (Exception e) {
			log("Cannot save " + name + ": " + e.getMessage());
		}
	}
}
