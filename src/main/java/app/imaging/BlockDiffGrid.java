/*
 * Splits two grids of equal size into rectangular blocks, takes the integer mean of the raw int
 * values in each block, and stores the absolute difference of the two means per block in
 * diffMatrix. The constructor clamps the block counts, derives block sizes and the extra remainder
 * column and row, then runs computeDiff once to set the changed flag. markChanges then paints the
 * outline of each block over the threshold onto a caller's pixel array. toString renders the same
 * matrix in the form set by logMode.
 */
package app.imaging;

import java.util.Objects;

public class BlockDiffGrid {
    private PixelGrid gridA;
    private PixelGrid gridB;
    private int blockCountX;
    private int blockCountY;
    private int[][] diffMatrix = null;
    private int blockWidth;
    private int blockHeight;
    private int remainderWidth;
    private int remainderHeight;
    private int blockStride;
    private int blockSpan;
    private int threshold;
    private int logMode;
    private boolean changed = false;

    public BlockDiffGrid(PixelGrid gridA, PixelGrid gridB, int blocksX, int blocksY, int threshold, int logMode) {
        this.gridA = gridA;
        this.gridB = gridB;

        blockCountX = blocksX;
        // Block counts are capped at the pixel count of each axis, so a full block is at least one
        // pixel across.
        if (blockCountX > gridA.getWidth()) {
            blockCountX = gridA.getWidth();
        }

        blockCountY = blocksY;
        if (blockCountY > gridA.getHeight()) {
            blockCountY = gridA.getHeight();
        }

        this.threshold = threshold;

        this.logMode = 0;

        // For example, width 105 with 10 blocks gives a width of 10 and a remainder of 5. That
        // adds an 11th column 5 wide; blockStride is the row length, 105. A width of 0 makes this
        // division throw ArithmeticException.
        blockWidth = (int) Math.floor(gridA.getWidth() / blockCountX);
        if (blockWidth <= 0) {
            blockWidth = 1;
        }

        blockHeight = (int) Math.floor(gridA.getHeight() / blockCountY);
        if (blockHeight <= 0) {
            blockHeight = 1;
        }

        remainderWidth = gridA.getWidth() - (blockCountX * blockWidth);
        if (remainderWidth > 0) {
            blockCountX++;
        }

        // The same as for columns: height 25 with 10 blocks gives a block height of 2 and a
        // remainder of 5, which adds an 11th row 5 tall.
        remainderHeight = gridA.getHeight() - (blockCountY * blockHeight);
        if (remainderHeight > 0) {
            blockCountY++;
        }

        // blockStride steps from one pixel row to the next, and blockSpan steps from one block
        // column to the next.
        blockStride = gridA.getWidth();
        blockSpan = blockWidth;

        this.logMode = logMode;

        changed = computeDiff(this.gridA, this.gridB);
    }

    /**
     * Returns the integer mean of block (i, j), where i is the column and j the row. The last
     * column or row uses the remainder size when there is one. With width 105 and 10 blocks, i =
     * 10 gives xFrom 100 and xTo 5, which covers columns 100 to 104.
     */
    private int blockSum(int[] vals, int i, int j) {
        Objects.requireNonNull(vals);

        int yFrom = (j * blockHeight);
        int yTo = (j == blockCountY - 1 && remainderHeight > 0) ? remainderHeight : blockHeight;

        int xFrom = (i * blockSpan);
        int xTo = (i == blockCountX - 1 && remainderWidth > 0) ? remainderWidth : blockWidth;

        int sum = 0;
        int index;

        for (int y = 0; y < yTo; y++) {
            index = (yFrom * blockStride) + xFrom + (y * blockStride);
            for (int x = 0; x < xTo; x++) {
                sum += vals[index + x];
            }
        }
        // xTo and yTo are both at least 1, and the division truncates toward zero.
        return sum / (xTo * yTo);
    }

    /**
     * Uses the same block bounds as blockSum but writes only the one-pixel outline. A block one
     * pixel wide or tall is filled completely.
     */
    private void fillBlockBorder(int[] vals, int i, int j, int value) {
        Objects.requireNonNull(vals);

        int yFrom = (j * blockHeight);
        int yTo = (j == blockCountY - 1 && remainderHeight > 0) ? remainderHeight : blockHeight;

        int xFrom = (i * blockSpan);
        int xTo = (i == blockCountX - 1 && remainderWidth > 0) ? remainderWidth : blockWidth;

        int index;

        for (int y = 0; y < yTo; y++) {
            index = (yFrom * blockStride) + xFrom + (y * blockStride);
            for (int x = 0; x < xTo; x++) {
                if (y == 0 || y == yTo - 1 || x == 0 || x == xTo - 1) {
                    vals[index + x] = value;
                }
            }
        }
    }

    public boolean hasChanged() {
        return changed;
    }

    /**
     * The block means are read from the constructor's gridA and gridB. grid1 and grid2 are only
     * checked for null and for matching size.
     */
    public boolean computeDiff(PixelGrid grid1, PixelGrid grid2) {
        boolean change = false;
        Objects.requireNonNull(grid1);
        Objects.requireNonNull(grid2);

        // On a size mismatch this returns true with a zero-filled diffMatrix.
        if (grid1.getWidth() != grid2.getWidth() || grid1.getHeight() != grid2.getHeight()) {
            diffMatrix = new int[blockCountY][blockCountX];
            change = true;
            return change;
        }

        diffMatrix = new int[blockCountY][blockCountX];

        int sum1;
        int sum2;
        int diff;

        for (int y = 0; y < blockCountY; y++) {
            for (int x = 0; x < blockCountX; x++) {
                sum1 = blockSum(gridA.getPixels(), x, y);
                sum2 = blockSum(gridB.getPixels(), x, y);

                diff = Math.abs(sum1 - sum2);
                diffMatrix[y][x] = diff;

                // The comparison is strict, so a difference equal to threshold does not count as a
                // change.
                if (diff > threshold) {
                    change = true;
                }
            }
        }
        return change;
    }

    /**
     * Needs diffMatrix from computeDiff, and pixels must use gridA's width as its row length.
     * 0xFFFF0000 is opaque red in Android's ARGB int format.
     */
    public void markChanges(int[] pixels) {
        pixels = Objects.requireNonNull(pixels);

        for (int j = 0; j < blockCountY; j++) {
            for (int i = 0; i < blockCountX; i++) {
                if (diffMatrix[j][i] > threshold) {
                    fillBlockBorder(pixels, i, j, 0xFFFF0000);
                }
            }
        }
    }

    /**
     * logMode 1 prints X for a block over threshold and a space otherwise. logMode 2 prints the
     * differences separated by commas, such as "|3,0,12|". Any other mode prints only the bars
     * around each row.
     */
    public String toString() {
        StringBuilder logstr = new StringBuilder();

        int val;

        for (int j = 0; j < blockCountY; j++) {
            logstr.append('|');
            for (int i = 0; i < blockCountX; i++) {
                val = diffMatrix[j][i];

                if (logMode == 1) {
                    logstr.append((val > threshold) ? 'X' : ' ');
                }

                if (logMode == 2) {
                    if (i < blockCountX - 1) {
                        logstr.append(val + ",");
                    } else {
                        logstr.append(val);
                    }
                }
            }
            logstr.append("|\n");
        }

        return logstr.toString();
    }
}
