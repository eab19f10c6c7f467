package belroria.util;

import java.io.File;

/**
 * A snapshot of one partition's sizes, taken once at construction.
 */
public class DiskSpace {
    private File fileSystem;

    private long totalSpace;

    private long usableSpace;

    /**
     * Constructor for a single fileSystem (partition)
     * 
     * @param dirPath
     *            - The full path to the directory that represents a single
     *            fileSystem (partition) ie "/" or "C:\".
     */
    public DiskSpace(String dirPath) {
        fileSystem = new File(dirPath);

        // validate dirPath
        if (fileSystem.exists() == false)
            throw new IllegalArgumentException("dirPath does not exist: " + dirPath);
        // Existence is checked first, so a missing path gets its own message before the absolute
        // and directory checks.
        if (fileSystem.isAbsolute() == false)
            throw new IllegalArgumentException("dirPath must be absolute: " + dirPath);
        if (fileSystem.isDirectory() == false)
            throw new IllegalArgumentException("dirPath is not a directory: " + dirPath);

        // set the disk space size variables - these WON'T be dynamically
        // updated
        totalSpace = fileSystem.getTotalSpace();
        usableSpace = fileSystem.getUsableSpace();
    }

    public long getTotalSpace() {
        return totalSpace;
    }

    public long getUsableSpace() {
        return usableSpace;
    }

    /**
     * Returns the percentage of disk space remaining.
     * 
     * @return - The percentage of disk space remaining.
     */
    public double getPercentRemaining() {
        // 20 GB usable of 100 GB total gives 20.0. With totalSpace 0 and usableSpace 0 the result
        // is NaN.
        return (((double) usableSpace / totalSpace) * 100);
    }

    /**
     * Checks if the percentage of disk space remaining is less than the value
     * given.
     * 
     * @param threshold
     *            - The percentage to test against.
     * @return boolean, true if the percentage remaining is below the
     *         threshold, false otherwise.
     */
    public boolean isPercentRemainingLessThanThreshold(float threshold) {
        // Strictly less than, so a value equal to the threshold returns false. NaN also returns
        // false.
        if (getPercentRemaining() < threshold)
            return true;
        return false;
    }

    /**
     * Test Driver.
     */
    public static void main(String[] args) {
        DiskSpace ds = new DiskSpace("/");
        System.out.println("total space: " + ds.getTotalSpace());
        System.out.println("usable space: " + ds.getUsableSpace());
        System.out.println("% remaining: " + ds.getPercentRemaining());
        System.out.println("% remaining < 7%: " + ds.isPercentRemainingLessThanThreshold(7));
    }
}
