package selromex;

/**
 * PLY 1.0 data formats. toString gives the header spelling, as in "format ascii 1.0".
 */
public enum FileType {

    ASCII_1("ascii 1.0"),
    BINARY_LITTLE_ENDIAN_1("binary_little_endian 1.0"),
    BINARY_BIG_ENDIAN_1("binary_big_endian 1.0");

    private final String format;

    FileType(String format) {
        this.format = format;
    }

    @Override
    public String toString() {
        return this.format;
    }

    /**
     * Returns the type whose spelling matches the words after "format", or null if none does.
     */
    public static FileType fromString(String format) {
        for (FileType t : values()) {
            if (t.format.equals(format)) {
                return t;
            }
        }
        return null;
    }
}
