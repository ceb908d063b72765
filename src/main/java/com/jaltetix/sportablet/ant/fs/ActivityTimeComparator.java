/*
 * Sorts FitFile objects by their timeSource time in milliseconds, with the latest time first.
 */
package com.jaltetix.sportablet.ant.fs;

import java.util.Comparator;

final class ActivityTimeComparator implements Comparator {
    ActivityTimeComparator(DirectoryState dirState) {
        outer = dirState;
    }

    // newest first
    @Override
    public final int compare(Object o, Object o1) {
        FitFile fitFile = (FitFile)o;
        FitFile fitfile1 = (FitFile)o1;
        // The operands are swapped and only the sign is kept, so times 1000 and 2000 give 1 and
        // the 2000 file sorts first.
        return Long.signum(fitfile1.timeSource.getMillis() - fitFile.timeSource.getMillis());
    }

    final DirectoryState outer;

}
