/*
 * Holds the app's custom permission name as a string constant.
 */
package com.cyvetro.coji;

public final class Manifest {
    public static final class permission {
        public static final String RECEIVE_ADM_MESSAGE="com.cyvetro.coji.permission.RECEIVE_ADM_MESSAGE";
    }
}
