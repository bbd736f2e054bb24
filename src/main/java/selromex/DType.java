/*
 * Names the scalar types a PLY header can declare, each with its header keyword and its width in
 * bytes; the readers use fromString on header tokens and sizeBytes when stepping over binary data.
 */
package selromex;

public enum DType {

    CHAR("char"),
    UCHAR("uchar"),
    SHORT("short"),
    USHORT("ushort"),
    INT("int"),
    UINT("uint"),
    FLOAT("float"),
    DOUBLE("double");

    private final String type;

    DType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Returns the header keyword, so DType.UINT prints as "uint", which is also the text in
        // the readers' error messages.
        return this.type;
    }

    /**
     * Widths follow the binary layout: for example "uchar" takes 1 byte, so a uchar list count
     * steps the stream by one.
     */
    public static int sizeBytes(DType type) {
        int size;

        switch (type) {
            case CHAR:
            case UCHAR:
                size = 1;
                break;
            case SHORT:
            case USHORT:
                size = 2;
                break;
            case INT:
            case UINT:
            case FLOAT:
                size = 4;
                break;
            case DOUBLE:
                size = 8;
                break;
            default:
                size = 0;
                break;
        }

        return size;
    }

    /**
     * Matching is exact and case-sensitive. Any other token returns null instead of throwing.
     */
    public static DType fromString(String type) {
        DType dtype;

        switch (type) {
            case "char":
                dtype = DType.CHAR;
                break;
            case "uchar":
                dtype = DType.UCHAR;
                break;
            case "short":
                dtype = DType.SHORT;
                break;
            case "ushort":
                dtype = DType.USHORT;
                break;
            case "int":
                dtype = DType.INT;
                break;
            case "uint":
                dtype = DType.UINT;
                break;
            case "float":
                dtype = DType.FLOAT;
                break;
            case "double":
                dtype = DType.DOUBLE;
                break;
            default:
                dtype = null;
                break;
        }

        return dtype;
    }
}
