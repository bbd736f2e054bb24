/*
 * Checks ICP alignment and point-cloud input and output. One test moves a curved patch by a known
 * rotation, scale and shift, then expects ICP to bring the original back onto it and the tree to
 * follow the moved points. The others write small binary little-endian PLY files by hand and
 * expect exact read-back, a correct centroid, and an IOException naming the file when vertices or
 * z are missing.
 */
package selranex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AlignmentTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void icpAlignsATransformedCopyThroughItsTree()
    {
        // The fixed seed makes the patch, and so the result, the same on every run.
        Random rand = new Random(3);
        double[][] points = new double[300][];
        for(int i = 0; i < points.length; i++)       //A curved patch with no symmetry
        {
            double x = 6 * rand.nextDouble() - 3, y = 3 * rand.nextDouble() - 1.5;
            points[i] = new double[] {x, y, 0.1 * x * x * x + 0.3 * y * y};
        }

        // Each point is turned 30° about x, then -20° about y, then 25° about z, scaled by 1.2 and
        // moved by (0.3, -0.2, 0.1).
        double ax = Math.toRadians(30), ay = Math.toRadians(-20), az = Math.toRadians(25);
        double[][] target = new double[points.length][];
        for(int i = 0; i < points.length; i++)       //Rotate about x, then y, then z, scale, translate
        {
            double[] p = points[i];
            double y = Math.cos(ax) * p[1] - Math.sin(ax) * p[2], z = Math.sin(ax) * p[1] + Math.cos(ax) * p[2];
            double x = Math.cos(ay) * p[0] + Math.sin(ay) * z;
            // Uses the old p[0] and the z turned about x, so the y-axis rotation reads both before
            // either is replaced.
            z = -Math.sin(ay) * p[0] + Math.cos(ay) * z;
            target[i] = new double[] {1.2 * (Math.cos(az) * x - Math.sin(az) * y) + 0.3,
                    1.2 * (Math.sin(az) * x + Math.cos(az) * y) - 0.2, 1.2 * z + 0.1};
        }

        Points3D moving = new Points3D(points);
        Tree tree = new Tree(10, moving);
        // The test reads the result straight after construction: moving.data must then match
        // target, row i to row i.
        ICP icp = new ICP(moving, tree, target);

        // The residual goes into the failure message so a near miss shows how far off it was.
        assertTrue("residual " + icp.rmsDistance, icp.rmsDistance < 1e-6);
        for(int i = 0; i < points.length; i++)
        {
            assertArrayEquals(target[i], moving.data[i], 1e-6);
            // Tracing each moved point must reach a leaf that lists index i, so the tree has to be
            // updated together with the cloud.
            Leaf leaf = tree.trace(moving.data[i]);     //The tree has followed its cloud
            boolean found = false;
            for(int j = 0; j < leaf.numPoints; j++)
                found |= leaf.getIndex(j) == i;
            assertTrue(found);
        }
    }

    private File writePly(String name, String header, float[] values) throws IOException
    {
        // The byte order matches the binary_little_endian line in the header.
        ByteBuffer data = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        for(float v : values)
            data.putFloat(v);
        // The header must end with end_header and a newline; the raw floats start right after it.
        byte[] head = ("ply\nformat binary_little_endian 1.0\n" + header + "end_header\n").getBytes(StandardCharsets.US_ASCII);
        byte[] all = new byte[head.length + data.capacity()];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(data.array(), 0, all, head.length, data.capacity());
        File file = folder.newFile(name);
        Files.write(file.toPath(), all);
        return file;
    }

    @Test
    public void savedPointsReadBackTheSame() throws IOException
    {
        float[] xyz = {1.5f, -2f, 3.25f, 0f, 0.1f, -7f};
        File file = writePly("in.ply", "element vertex 2\nproperty float x\nproperty float y\nproperty float z\n", xyz);
        Points3D points = new Points3D(file.getPath());
        assertEquals(2, points.numPoints);
        // Each centroid coordinate is the mean of the two points, e.g. x = (1.5 + 0) / 2 = 0.75
        // and z = (3.25 - 7) / 2 = -1.875.
        assertArrayEquals(new double[] {0.75, -0.95, -1.875}, points.centroid, 1e-6);

        String saved = new File(folder.getRoot(), "out.ply").getPath();
        points.save(saved);
        Points3D again = new Points3D(saved);
        // A tolerance of zero requires that saving and reading back keep each float exactly.
        for(int i = 0; i < 2; i++)
            assertArrayEquals(new double[] {xyz[3 * i], xyz[3 * i + 1], xyz[3 * i + 2]}, again.data[i], 0.0);
    }

    @Test
    public void missingVertexOrCoordinatesEndInIOException() throws IOException
    {
        // This file has no vertex element at all, while the next has vertices without z; both must
        // fail, and each message must name its file.
        File noVertex = writePly("face.ply", "element face 1\nproperty float area\n", new float[] {1f});
        File noZ = writePly("flat.ply", "element vertex 1\nproperty float x\nproperty float y\n", new float[] {1f, 2f});
        for(File file : new File[] {noVertex, noZ})
        {
            try
            {
                new Points3D(file.getPath());
                fail();
            }
            catch(IOException e)
            {
                assertTrue(e.getMessage().contains(file.getName()));
            }
        }
    }
}
