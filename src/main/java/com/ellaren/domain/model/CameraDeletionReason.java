/*
 * Holds a fixed, numbered catalogue of camera deletion reasons, each with a resource key, a
 * display order, a nesting depth and a parent key. Constructing with no arguments replaces the
 * shared static map with a fresh copy of all thirteen entries keyed by id, so readers of reasons
 * see null until that constructor has run at least once. Entries at depth 0 have an empty parent
 * key, while those at depth 2 name the key of entry 2 as their parent.
 */
package com.ellaren.domain.model;

import com.ellaren.global.R;

import java.util.HashMap;
import java.util.Map;

public class CameraDeletionReason {

    /**
     * Shared by every instance and reassigned, not cleared, on each no-arg construction, so a
     * reference taken earlier keeps pointing at the old map.
     */
    public static Map<Integer, CameraDeletionReason> reasons;
    private int id;
    /**
     * Not unique: ids 1 and 7 both use the same key, so entries can only be told apart by their
     * numeric id.
     */
    private String key;
    /**
     * Sort position among siblings: the top-level entries use 1 and 10 to 14, while the children
     * of entry 2 use 3 to 9.
     */
    private int order;
    private int depth;
    private String parentKey;
    private int textRes;


    // Rebuilds the shared table of all deletion reasons
    public CameraDeletionReason() {
        reasons = new HashMap<>();
        reasons.put(1, new CameraDeletionReason(1, "CAMERA_DELETION_REASON_0", 14, 0, "", R.string.CAMERA_DELETION_REASON_0));
        reasons.put(2, new CameraDeletionReason(2, "CAMERA_DELETION_REASON_1", 1, 0, "", R.string.CAMERA_DELETION_REASON_1));
        reasons.put(3, new CameraDeletionReason(3, "CAMERA_DELETION_REASON_8", 10, 0, "", R.string.CAMERA_DELETION_REASON_8));
        reasons.put(4, new CameraDeletionReason(4, "CAMERA_DELETION_REASON_9", 11, 0, "", R.string.CAMERA_DELETION_REASON_9));
        reasons.put(5, new CameraDeletionReason(5, "CAMERA_DELETION_REASON_10", 12, 0, "", R.string.CAMERA_DELETION_REASON_10));
        reasons.put(6, new CameraDeletionReason(6, "CAMERA_DELETION_REASON_11", 13, 0, "", R.string.CAMERA_DELETION_REASON_11));
        reasons.put(7, new CameraDeletionReason(7, "CAMERA_DELETION_REASON_0", 9, 2, "CAMERA_DELETION_REASON_1", R.string.CAMERA_DELETION_REASON_0));
        reasons.put(8, new CameraDeletionReason(8, "CAMERA_DELETION_REASON_2", 8, 2, "CAMERA_DELETION_REASON_1", R.string.CAMERA_DELETION_REASON_2));
        reasons.put(9, new CameraDeletionReason(9, "CAMERA_DELETION_REASON_3", 3, 2, "CAMERA_DELETION_REASON_1", R.string.CAMERA_DELETION_REASON_3));
        reasons.put(10, new CameraDeletionReason(10, "CAMERA_DELETION_REASON_4", 4, 2, "CAMERA_DELETION_REASON_1", R.string.CAMERA_DELETION_REASON_4));
        reasons.put(11, new CameraDeletionReason(11, "CAMERA_DELETION_REASON_5", 5, 2, "CAMERA_DELETION_REASON_1", R.string.CAMERA_DELETION_REASON_5));
        reasons.put(12, new CameraDeletionReason(12, "CAMERA_DELETION_REASON_6", 6, 2, "CAMERA_DELETION_REASON_1", R.string.CAMERA_DELETION_REASON_6));
        reasons.put(13, new CameraDeletionReason(13, "CAMERA_DELETION_REASON_7", 7, 2, "CAMERA_DELETION_REASON_1", R.string.CAMERA_DELETION_REASON_7));
    }

    public CameraDeletionReason(int id, String key, int order, int depth, String parentKey, int textRes) {
        this.id = id;
        this.key = key;
        this.order = order;
        this.depth = depth;
        this.parentKey = parentKey;
        this.textRes = textRes;
    }

    public int getId() {
        return id;
    }

    public int getTextRes() {
        return textRes;
    }

    public int getOrder() {
        return order;
    }

    public int getDepth() {
        return depth;
    }
}
