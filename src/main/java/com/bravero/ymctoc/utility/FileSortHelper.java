/*
 * Builds a comparator for album picture entries from a sort key kept in one field: callers set the
 * key, then ask for a comparator to hand to a sort. Date (the default) and size put larger values
 * first, while name orders case-insensitively.
 */
package com.bravero.ymctoc.utility;

import com.bravero.ymctoc.ui.model.PicFileInfo;

import java.util.Comparator;

/**
 * Sorts album pictures: by date newest first, by name, or by size largest first.
 */
public class FileSortHelper {

    public enum SortMethod {
        name, size, date
    }

    /**
     * Date until setSortMethod is called; a null key would make the switch in getComparator throw
     * a NullPointerException.
     */
    private SortMethod sortMethod = SortMethod.date;

    public void setSortMethod(SortMethod sortMethod) {
        this.sortMethod = sortMethod;
    }

    public Comparator<PicFileInfo> getComparator() {
        switch (sortMethod) {
            case name:
                return new Comparator<PicFileInfo>() {
                    @Override
                    public int compare(PicFileInfo lhs, PicFileInfo rhs) {
                        // A missing name counts as empty, so unnamed pictures sort before every
                        // named one.
                        String left = lhs.fileName == null ? "" : lhs.fileName;
                        String right = rhs.fileName == null ? "" : rhs.fileName;
                        return left.compareToIgnoreCase(right);
                    }
                };
            case size:
                return new Comparator<PicFileInfo>() {
                    @Override
                    public int compare(PicFileInfo lhs, PicFileInfo rhs) {
                        // Arguments are swapped so the larger size comes first: lhs 5000 against
                        // rhs 200 calls compareLongs(200, 5000), which gives -1.
                        return compareLongs(rhs.fileSize, lhs.fileSize);
                    }
                };
            case date:
            default:
                return new Comparator<PicFileInfo>() {
                    @Override
                    public int compare(PicFileInfo lhs, PicFileInfo rhs) {
                        return compareLongs(rhs.ModifiedDate, lhs.ModifiedDate);
                    }
                };
        }
    }

    /**
     * Three-way comparison without subtraction, so a large difference between two longs cannot
     * overflow into the wrong sign.
     */
    private static int compareLongs(long left, long right) {
        return left < right ? -1 : (left == right ? 0 : 1);
    }
}
