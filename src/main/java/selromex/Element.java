/*
 * Describes one PLY element: its name, its row count and its ordered properties, each of which
 * holds one column of values. write builds row i by asking every property for its value i in turn.
 */
package selromex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Element {
    String name;
    int size;
    public List<Property> properties;

    /**
     * Splits a header line such as "element vertex 8" on whitespace: token 1 is the name and token
     * 2 the row count, giving "vertex" and 8.
     */
    public Element(String elementLine) {
        String[] tokens = elementLine.split("\\s+");    //element name size
        this.name = tokens[1];
        this.size = Integer.parseInt(tokens[2]);
        properties = new ArrayList<Property>();
    }
    
    public Element(String name, int size, List<Property> properties) {
        this.name = name;
        this.size = size;
        this.properties = properties;
    }
    
    public void addProperty(Property p) {
        this.properties.add(p);
    }
    
    public Property getProperty(String name) {
        Property requestedProperty = null;
        for(Property p : properties) {
            if(p.name.equals(name)) {
                requestedProperty = p;
                break;
            }
        }
        
        return requestedProperty;
    }

    /**
     * Adds up one row's property sizes and multiplies by size, so 3 float properties over 8 rows
     * give 96 bytes; each property's size is also printed.
     */
    public int sizeBytes() {
        int sizeBytes = 0;
        for(Property p : properties) {
            sizeBytes += p.sizeBytes();
            System.out.println("Property " + p.name + ": " + p.sizeBytes() + " bytes");
        }
        return size * sizeBytes;
    }
    
    public int sizeLines() {
        return size;
    }
    
    public void write(Ply ply) throws IOException {
        // A binary little-endian header type is changed to big-endian here, so every binary
        // element is written through binBuffWriter; ASCII rows end with a newline.
        if(ply.plyHeader.fileType == FileType.BINARY_LITTLE_ENDIAN_1) {
            ply.plyHeader.fileType = FileType.BINARY_BIG_ENDIAN_1;
        }
        for(int i = 0; i < size; i++) {
            for(Property p : properties) {
                if(ply.plyHeader.fileType == FileType.BINARY_BIG_ENDIAN_1) {
                    p.writeBinProperty(i, ply.binBuffWriter);
                } else {
                    p.writeASCIIProperty(i, ply.asciiBuffWriter);
                }
            }
            
            if(ply.plyHeader.fileType != FileType.BINARY_BIG_ENDIAN_1) {
                ply.asciiBuffWriter.write("\n");
            }
        }
    }
}
