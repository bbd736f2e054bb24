package selranex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import selromex.DType;
import selromex.Element;
import selromex.FileType;
import selromex.Ply;
import selromex.Property;

/*
 * The point cloud of a surface: the x, y, z of a .ply file's vertex element.
 */
public class Points3D
{
    public int numPoints;                   //How many points
    public double[][] data;                 //One {x, y, z} per point
    public double[] centroid;               //The mean of all the points
    private FileType fileType = FileType.ASCII_1;   //Saved in the format it was read from
    private int[][] colors = null;          //One RGBA row per point, once colorFill was called

    /**
     * Reads the vertex element of a .ply file; any other element is skipped.
     *
     * @param filename path of the .ply file
     */
    public Points3D(String filename) throws IOException
    {
        Ply ply = new Ply(filename);
        ArrayList<String> selectedElements = new ArrayList<String>();
        selectedElements.add("vertex");
        ply.read(selectedElements);
        fileType = ply.plyHeader.fileType;

        Element vertex = ply.plyData.getElement("vertex");
        if(vertex == null)
            throw new IOException(filename + " has no vertex element");
        Property[] xyz = {vertex.getProperty("x"), vertex.getProperty("y"), vertex.getProperty("z")};
        if(xyz[0] == null || xyz[1] == null || xyz[2] == null)
            throw new IOException(filename + " has no x, y and z in its vertex element");

        double[][] points = new double[xyz[0].data.size()][3];
        for(int i = 0; i < points.length; i++)
        {
            for(int c = 0; c < 3; c++)
                points[i][c] = xyz[c].data.get(i);
        }
        setData(points);
    }

    /**
     * A cloud made in code, such as a mean surface; it is saved as ASCII.
     */
    public Points3D(double[][] points)
    {
        setData(points);
    }

    private void setData(double[][] points)
    {
        data = points;
        numPoints = points.length;
        centroid = new double[3];
        for(double[] p : data)
        {
            for(int c = 0; c < 3; c++)
                centroid[c] += p[c] / numPoints;
        }
    }

    /**
     * Keeps one RGBA row per point, written with the points by save.
     */
    public void colorFill(int[][] rgba)
    {
        colors = rgba;
    }

    /**
     * Writes the points as a PLY vertex element, x y z float, with red green blue alpha uchar
     * once colorFill was called. Little endian input is written big endian.
     *
     * @throws UncheckedIOException when the file cannot be written
     */
    public void save(String filename)
    {
        String[] names = {"x", "y", "z", "red", "green", "blue", "alpha"};
        List<Property> properties = new ArrayList<Property>();
        for(int c = 0; c < (colors == null ? 3 : 7); c++)
        {
            Property p = new Property(names[c], c < 3 ? DType.FLOAT : DType.UCHAR);
            for(int i = 0; i < numPoints; i++)
                p.data.add(c < 3 ? data[i][c] : colors[i][c - 3]);
            properties.add(p);
        }

        Ply ply = new Ply(fileType);
        ply.plyData.addElement(new Element("vertex", numPoints, properties));
        try
        {
            ply.write(filename);
        }
        catch(IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }
}
