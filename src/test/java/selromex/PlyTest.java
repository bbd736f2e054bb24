/*
 * Tests the PLY reader and writer in every format FileType lists. writePly puts the same content
 * into each format: three float vertices, two faces as index lists of different lengths, and two
 * single-int edges. Each file is read, written to a copy and read again, and both results are
 * checked. Other tests check that a selection skips an element and still reads the one after it,
 * and which IOException message comes from a text that is not PLY or uses an unknown property
 * type.
 */
package selromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PlyTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final float[][] VERTICES = {{0f, 1f, 2f}, {3.5f, -4f, 5f}, {-1f, 0.25f, 7f}};
    /**
     * The faces have 4 and 3 indices, so list lengths differ between rows; the edges include a
     * negative value.
     */
    private static final int[][] FACES = {{0, 1, 2, 1}, {2, 1, 0}};
    private static final int[] EDGES = {7, -9};

    /**
     * Writes a vertex element (x y z float), a face list and an edge element in the given format.
     * Little-endian face counts are int, the others uchar.
     */
    private String writePly(FileType type) throws IOException {
        // Little-endian files use int list counts and the others uchar, so both count widths get
        // read.
        String count = type == FileType.BINARY_LITTLE_ENDIAN_1 ? "int" : "uchar";
        // The format line uses FileType's string form directly.
        String header = "ply\nformat " + type + "\ncomment made by PlyTest\n"
                + "element vertex 3\nproperty float x\nproperty float y\nproperty float z\n"
                + "element face 2\nproperty list " + count + " int vertex_indices\n"
                + "element edge 2\nproperty int vertex1\nend_header\n";
        // 200 bytes are enough: 36 for vertices, at most 36 for faces with int counts and 8 for
        // edges.
        ByteBuffer bin = ByteBuffer.allocate(200).order(
                type == FileType.BINARY_LITTLE_ENDIAN_1 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        StringBuilder ascii = new StringBuilder();
        for (float[] v : VERTICES) {
            for (float c : v) {
                bin.putFloat(c);
                // ASCII values use Java's float text, e.g. 0.25 and 0.0.
                ascii.append(c).append(' ');
            }
            ascii.append('\n');
        }
        for (int[] f : FACES) {
            if (count.equals("int")) {
                bin.putInt(f.length);
            } else {
                // A uchar count takes a single byte.
                bin.put((byte) f.length);
            }
            ascii.append(f.length);
            for (int i : f) {
                bin.putInt(i);
                ascii.append(' ').append(i);
            }
            ascii.append('\n');
        }
        for (int e : EDGES) {
            bin.putInt(e);
            ascii.append(e).append('\n');
        }
        File file = folder.newFile(type.name() + ".ply");
        // Only bytes up to the buffer position are written, not the whole 200-byte buffer.
        byte[] data = type == FileType.ASCII_1 ? ascii.toString().getBytes(StandardCharsets.US_ASCII)
                : Arrays.copyOf(bin.array(), bin.position());
        // Header length in characters equals its length in bytes because it is pure ASCII.
        byte[] all = Arrays.copyOf(header.getBytes(StandardCharsets.US_ASCII), header.length() + data.length);
        System.arraycopy(data, 0, all, header.length(), data.length);
        Files.write(file.toPath(), all);
        return file.getPath();
    }

    private static ArrayList<String> select(String... names) {
        return new ArrayList<String>(Arrays.asList(names));
    }

    private static void assertVertices(Ply ply) {
        Element vertex = ply.plyData.getElement("vertex");
        assertEquals(3, vertex.size);
        String[] axes = {"x", "y", "z"};
        for (int c = 0; c < 3; c++) {
            for (int i = 0; i < 3; i++) {
                // Every vertex value is exact in binary, so the float-to-double comparison uses
                // zero tolerance.
                assertEquals(VERTICES[i][c], vertex.getProperty(axes[c]).data.get(i), 0.0);
            }
        }
    }

    private static void assertEdges(Ply ply) {
        Property vertex1 = ply.plyData.getElement("edge").getProperty("vertex1");
        // Edge values are expected as doubles, so the ints compare as 7.0 and -9.0.
        assertEquals(Arrays.asList(7.0, -9.0), vertex1.data);
    }

    @Test
    public void everyFormatReadsAndWritesBackItsValues() throws IOException {
        for (FileType type : FileType.values()) {
            Ply ply = new Ply(writePly(type));
            assertEquals(type, ply.plyHeader.fileType);
            // A null selection reads every element.
            ply.read(null);
            String copy = new File(folder.getRoot(), "copy_" + type.name() + ".ply").getPath();
            ply.write(copy);
            Ply again = new Ply(copy);
            again.read(null);
            for (Ply p : new Ply[] {ply, again}) {
                assertVertices(p);
                ListProperty faces = (ListProperty) p.plyData.getElement("face").getProperty("vertex_indices");
                // The second face, with three indices, checks that the list length of the first
                // one did not shift the reading.
                assertEquals(Arrays.asList(2.0, 1.0, 0.0), faces.data.get(1));
                assertEdges(p);
            }
        }
    }

    @Test
    public void selectionSkipsElementsAndReadsTheOneAfter() throws IOException {
        for (FileType type : new FileType[] {FileType.ASCII_1, FileType.BINARY_LITTLE_ENDIAN_1}) {
            Ply ply = new Ply(writePly(type));
            // The face element sits between vertex and edge, so skipping it must consume its
            // variable-length lists exactly for the edges to read correctly.
            ply.read(select("vertex", "edge"));
            assertNull(ply.plyData.getElement("face"));
            assertVertices(ply);
            assertEdges(ply);
        }
    }

    @Test
    public void notPlyAndUnknownTypeEndInIOException() throws IOException {
        File text = folder.newFile("notes.ply");
        // The text does not begin with ply, so the header check must reject it.
        Files.write(text.toPath(), "solid cube\nend\n".getBytes(StandardCharsets.US_ASCII));
        try {
            new Ply(text.getPath());
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("not a PLY file"));
        }

        File unknown = folder.newFile("unknown.ply");
        // The reader is expected to reject the type name float32 and quote the whole header line
        // in its message.
        Files.write(unknown.toPath(), "ply\nformat ascii 1.0\nelement vertex 1\nproperty float32 x\nend_header\n1\n"
                .getBytes(StandardCharsets.US_ASCII));
        try {
            new Ply(unknown.getPath());
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("property float32 x"));
        }
    }
}
