/*
 * Lists the storage areas, each with a fixed integer code from 0 to 4 that fromCode maps back to
 * the constant.
 */
package com.ixlalix.operations.component2;

import java.util.ArrayList;
import java.util.List;

/**
 * Storage datasets.
 */
public enum DataArea {
    APPLICATIONDATA(0),
    BUSINESSOBJECTS(1),
    MASTERDATA(2),
    BLOBSTORAGE(3),
    ERRORS(4);

    public final int code;

    private DataArea(int i) {
        this.code = i;
    }

    /**
     * Returns a new mutable list in declaration order on each call.
     */
    public static List<DataArea> listAll() {
        List<DataArea> areas = new ArrayList<>();
        areas.add(APPLICATIONDATA);
        areas.add(BUSINESSOBJECTS);
        areas.add(MASTERDATA);
        areas.add(BLOBSTORAGE);
        areas.add(ERRORS);
        return areas;
    }

    /**
     * Any code outside 0 to 4 yields null, so callers must check the result.
     */
    public static DataArea fromCode(int code) {
        switch (code) {
            case 0:
                return APPLICATIONDATA;
            case 1:
                return BUSINESSOBJECTS;
            case 2:
                return MASTERDATA;
            case 3:
                return BLOBSTORAGE;
            case 4:
                return ERRORS;
        }
        return null;
    }

}
