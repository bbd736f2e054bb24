package selromex;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

public class Property {
    public String name;
    public DType dtype;
    // one value per row, in row order
    public ArrayList<Double> data = new ArrayList<Double>();

    /**
     * Parses a header line such as "property float x" into dtype FLOAT and name "x".
     */
    public Property(String propertyLine) throws IOException {
        String[] tokens = propertyLine.trim().split("\\s+");    //property type name
        this.dtype = parseType(tokens[1], propertyLine);
        this.name = tokens[tokens.length - 1];
    }

    public Property(String name, DType dtype) {
        this.name = name;
        this.dtype = dtype;
    }

    static DType parseType(String type, String propertyLine) throws IOException {
        DType dtype = DType.fromString(type);
        if (dtype == null) {
            throw new IOException("Unknown property type \"" + type + "\" in line: " + propertyLine);
        }
        return dtype;
    }

    /**
     * Bytes of one value in binary data.
     */
    public int sizeBytes() {
        return DType.sizeBytes(dtype);
    }

    /**
     * The header line that declares this property.
     */
    @Override
    public String toString() {
        return "property " + dtype + " " + name;
    }

    public void writeBinProperty(int row, DataOutputStream binBuffWriter) throws IOException {
        writeBinValue(data.get(row), dtype, binBuffWriter);
    }

    public void writeASCIIProperty(int row, Writer asciiBuffWriter) throws IOException {
        writeASCIIValue(data.get(row), dtype, asciiBuffWriter);
    }

    /**
     * Writes one value big endian, the byte order of DataOutputStream.
     */
    static void writeBinValue(double val, DType dtype, DataOutputStream binBuffWriter) throws IOException {
        switch (dtype) {
            case CHAR:
            case UCHAR:
                binBuffWriter.writeByte((int) val);
                break;
            case SHORT:
            case USHORT:
                binBuffWriter.writeShort((int) val);
                break;
            case INT:
            case UINT:
                // Through long, so uint values above 2^31 keep their low 32 bits.
                binBuffWriter.writeInt((int) (long) val);
                break;
            case FLOAT:
                binBuffWriter.writeFloat((float) val);
                break;
            case DOUBLE:
                binBuffWriter.writeDouble(val);
                break;
        }
    }

    /**
     * Writes one value followed by a space; integer types are written without a fraction.
     */
    static void writeASCIIValue(double val, DType dtype, Writer asciiBuffWriter) throws IOException {
        String token;
        switch (dtype) {
            case FLOAT:
                token = Float.toString((float) val);
                break;
            case DOUBLE:
                token = Double.toString(val);
                break;
            default:
                token = Long.toString((long) val);
                break;
        }
        asciiBuffWriter.write(token + " ");
    }
}
