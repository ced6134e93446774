/*
 * Orders files by last-modified time, oldest first, so FileCache can delete from the front of a
 * sorted listing. Equal times compare as 0; times of 100 and 200 give -1.
 */
package com.veltevia.toptenz.cache;

import java.io.File;
import java.util.Comparator;

class FileAgeComparator implements Comparator {
    final FileCache owner;

    FileAgeComparator(FileCache fileCache) {
        owner = fileCache;
    }

    public int compareByModified(File file1, File file2) {
        return file1.lastModified() <= file2.lastModified() ?
                (file1.lastModified() != file2.lastModified() ? -1 : 0) : 1;
    }

    @Override
    public int compare(Object obj, Object obj1) {
        return compareByModified((File) obj, (File) obj1);
    }
}
