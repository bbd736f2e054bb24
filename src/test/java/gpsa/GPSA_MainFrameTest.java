/*
 * Drives the main frame through its methods rather than its widgets and checks the text it writes
 * to its log area and the files it writes. Each test gets a new frame in setUp and disposes it in
 * tearDown. Input surfaces are written into a JUnit temporary folder from one fixed seed, so every
 * file holds the same points up to rotation, scale and shift. The log is read only after draining
 * the Swing event queue.
 */
package gpsa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Random;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import selranex.Points3D;

public class GPSA_MainFrameTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private GPSA_MainFrame frame;

	@Before
	public void setUp() {
		frame = new GPSA_MainFrame();
	}

	@After
	public void tearDown() {
		frame.dispose();
	}

	/**
	 * Writes a curved patch of 200 points, turned by angle about z and by angle / 2 about x, scaled
	 * and moved.
	 */
	private File surface(File dir, String name, double angle, double scale) {
		// The fixed seed gives every call the same 200 base points in the same order, which is why
		// the aligned outputs can be compared point by point.
		Random rand = new Random(5);
		double[][] points = new double[200][];
		double cz = Math.cos(angle), sz = Math.sin(angle), cx = Math.cos(angle / 2), sx = Math.sin(angle / 2);
		for (int i = 0; i < points.length; i++) {
			// x lies in [-3, 3) and y in [-1.5, 1.5); the cubic term in x removes mirror symmetry,
			// so only one alignment fits.
			double x = 6 * rand.nextDouble() - 3, y = 3 * rand.nextDouble() - 1.5, z = 0.1 * x * x * x + 0.3 * y * y;
			// Rotates (x, y) about z; ry is the new y, which is then turned with z about x by
			// angle / 2.
			double ry = cz * y + sz * x;
			// With angle 0 and scale 1, base point (1, 0, 0.1) becomes (5, 0, -0.9).
			points[i] = new double[] { scale * (cz * x - sz * y) + 4, scale * (cx * ry - sx * z), scale * (sx * ry + cx * z) - 1 };
		}
		File file = new File(dir, name);
		new Points3D(points).save(file.getPath());
		return file;
	}

	private String log() throws Exception {
		// The empty task runs only after every event queued before it, so log text added through
		// the event queue is present when read. invokeAndWait throws if called on the event thread
		// itself.
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
			}
		});
		return frame.jTextArea_Log.getText();
	}

	@Test
	public void filesAreAlignedAndSaved() throws Exception {
		File in = folder.newFolder("in");
		File out = folder.newFolder("out");
		// The upper-case extension of c.PLY checks that matching ignores case; its output is still
		// expected as c_aligned.ply.
		frame.openFiles(new File[] { surface(in, "a.ply", 0.0, 1.0), surface(in, "b.ply", 0.3, 2.0),
				surface(in, "c.PLY", -0.4, 0.5) });
		frame.runGPSA();
		frame.saveResults(out);

		String log = log();
		assertTrue(log, log.contains("Loaded b.ply: 200 points"));
		assertTrue(log, log.contains("Round 1: mean changed by"));
		assertTrue(log, log.contains("c.PLY: distance to the mean"));
		assertFalse(log, log.contains("not initialized"));
		assertTrue(new File(out, "mean.ply").isFile());
		// All three inputs come from the same base points, so after alignment each saved copy must
		// match a_aligned.ply point for point within 1e-4.
		Points3D a = new Points3D(new File(out, "a_aligned.ply").getPath());
		for (String name : new String[] { "b_aligned.ply", "c_aligned.ply" }) {
			Points3D aligned = new Points3D(new File(out, name).getPath());
			for (int i = 0; i < a.numPoints; i++) {
				assertArrayEquals(name, a.data[i], aligned.data[i], 1e-4);
			}
		}
	}

	@Test
	public void directorySequenceLoadsEveryStepsFileSortedByName() throws Exception {
		File dir = folder.newFolder("seq");
		for (String name : new String[] { "d.ply", "b.ply", "a.ply", "c.ply" }) {
			surface(dir, name, 0.1, 1.0);
		}
		// A text file and a directory named sub.ply must both be left out of the listing.
		new File(dir, "notes.txt").createNewFile();
		new File(dir, "sub.ply").mkdir();

		// Of the name-sorted list a, b, c, d, the test expects indexes 1 and 3, b.ply and d.ply,
		// to be loaded.
		frame.openSequence(frame.listPLY(dir), 1, 3, 2);
		String log = log();
		assertTrue(log, log.contains("Loaded b.ply") && log.contains("Loaded d.ply"));
		assertFalse(log, log.contains("a.ply") || log.contains("c.ply"));
		assertTrue(log, log.contains("2 surfaces loaded."));
	}

	@Test
	public void sequenceDialogReadsNumbersAsItShowsThem() throws Exception {
		Locale locale = Locale.getDefault();
		try {
			// In the German locale the comma is the decimal separator and the dot groups
			// thousands, so 0.5 and 1200 come back unchanged only if the dialog parses with the
			// locale it formats with.
			for (Locale shown : new Locale[] { Locale.US, Locale.GERMANY }) {
				Locale.setDefault(shown);
				GPSA_VisAutoSeqDlg dialog = new GPSA_VisAutoSeqDlg(frame, 0.5, 1200, 1);
				assertEquals(0.5, dialog.getBegin(), 0.0);
				assertEquals(1200, dialog.getEnd(), 0.0);
				dialog.dispose();
			}
		} finally {
			// Restored in finally so that later tests do not run under a changed default locale.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void unusableInputsAreReported() throws Exception {
		File dir = folder.newFolder("empty");
		frame.openDirectory(dir);
		frame.saveResults(dir);
		// broken.ply is made in the folder root, not in dir, so it does not count toward the check
		// on dir at the end.
		File broken = folder.newFile("broken.ply");
		Files.write(broken.toPath(), "not a surface\n".getBytes());
		File good = surface(dir, "good.ply", 0.0, 1.0);
		// A begin of 2 lies past the one file in the list.
		frame.openSequence(new File[] { good }, 2, 5, 1);
		frame.openFiles(new File[] { broken, good });
		frame.runGPSA();

		String log = log();
		assertTrue(log, log.contains("No .ply file in " + dir));
		assertTrue(log, log.contains("Nothing to save"));
		assertTrue(log, log.contains("selects no file"));
		assertTrue(log, log.contains("Cannot read broken.ply: ") && log.contains("not a PLY file"));
		assertTrue(log, log.contains("Loaded good.ply"));
		assertTrue(log, log.contains("GPSA needs at least two surfaces; 1 loaded."));
		// dir still holds only good.ply, so the failed save left no file behind.
		assertEquals(1, dir.list().length);
	}

	@Test
	public void lastDirectoryIsKept() throws IOException {
		String home = System.getProperty("user.home");
		// Points user.home at an empty folder so no stored configuration exists yet; the old value
		// is restored in finally.
		System.setProperty("user.home", folder.newFolder("home").getPath());
		try {
			GPSA_config config = new GPSA_config();
			assertNull(config.getConfig());
			// A name with a space checks that the path survives being saved and read back.
			File dir = folder.newFolder("with space");
			config.saveConfig(dir);
			assertEquals(dir, config.getConfig());
		} finally {
			System.setProperty("user.home", home);
		}
	}
}
