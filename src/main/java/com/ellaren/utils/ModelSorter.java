/*
 * Sorts a notification history list in place, newest first, by comparing history dates with the
 * operands swapped.
 */
package com.ellaren.utils;

import com.ellaren.domain.model.NotificationHistory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ModelSorter {

    public static void sortDescending(ArrayList<NotificationHistory> notificationHistories) {
        Collections.sort(notificationHistories, new Comparator<NotificationHistory>() {
            @Override
            public int compare(NotificationHistory lhs, NotificationHistory rhs) {
                // Swapping rhs and lhs reverses the natural date order. Collections.sort is
                // stable, so entries with equal dates keep their original relative order.
                return rhs.getHistoryDate().compareTo(lhs.getHistoryDate());
            }
        });
    }

}
