/*
 * Holds fixed integer constants: a few index values and several named integer arrays, exposed as
 * static finals on a class that cannot be instantiated.
 */
package app.resource;

public final class StyleableIds {
    public static final int indexZero = 0;
    public static final int indexOne = 1;
    public static final int indexTwo = 2;
    public static final int altIndexZero = 0;
    public static final int altIndexOne = 1;
    /**
     * Some values repeat across arrays: styleAttrs and sizeAttrs begin with the same entry, and
     * shortTextAttrs holds the first and last entries of textAttrs.
     */
    public static final int[] styleAttrs = new int[]{
            16843173, 16843551, 16844359, 2130968621, 2130969207
    };
    public static final int[] pairAttrs = new int[]{
            2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097
    };
    public static final int[] layoutAttrs = new int[]{
            16844082, 16844083, 16844095, 16844143, 16844144, 2130969089, 2130969098, 2130969099, 2130969100, 2130969898
    };
    public static final int[] textAttrs = new int[]{
            16842755, 16842960, 16842961
    };
    public static final int[] shortTextAttrs = new int[]{
            16842755, 16842961
    };
    public static final int[] colorAttrs = new int[]{
            16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051
    };
    public static final int[] sizeAttrs = new int[]{
            16843173, 16844052
    };

    /**
     * Private, so the constants are reached only statically.
     */
    private StyleableIds() {
    }
}
