/*
 * Sorts TransferFile objects by full name without regard to letter case.
 */
package com.pelsavio.safesync.core.data;

import com.pelsavio.safesync.core.provider.TransferFile;

import java.util.Comparator;

/**
 * A comparator class for TransferFile by full names.
 */
public class FullNameComparator implements Comparator {
	@Override
	public int compare(Object o1, Object o2) {
		// Raw Comparator entry point; any element that is not a TransferFile throws
		// ClassCastException here.
		return compareFullName((TransferFile) o1, (TransferFile) o2);
	}
    
    public int compareFullName(TransferFile f1, TransferFile f2) {
    	return f1.getFullName().compareToIgnoreCase(f2.getFullName());
    }
}
