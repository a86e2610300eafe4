// Stand-in for com.google.firebase.Timestamp (com.google.firebase:firebase-firestore), which no registry here serves.
package com.google.firebase;

import java.util.Date;

public class Timestamp {
    private final Date date;

    public Timestamp(Date date) {
        this.date = date;
    }

    public Date toDate() {
        return date;
    }
}
