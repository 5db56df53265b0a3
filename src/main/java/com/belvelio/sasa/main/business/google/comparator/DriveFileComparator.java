package com.belvelio.sasa.main.business.google.comparator;

import com.belvelio.sasa.main.business.google.client.model.DriveFile;

import java.util.Comparator;

/**
 * Newest backup first: backup names carry a yyyyMMddHHmm stamp, so names sort descending.
 */
public class DriveFileComparator implements Comparator<DriveFile> {

    @Override
    public int compare(DriveFile a, DriveFile b) {
        return String.valueOf(b.getName()).compareTo(String.valueOf(a.getName()));
    }
}
