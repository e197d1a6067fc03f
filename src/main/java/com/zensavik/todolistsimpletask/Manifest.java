/*
 * Declares the app's C2D_MESSAGE permission name as a string constant.
 */
package com.zensavik.todolistsimpletask;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zensavik.todolistsimpletask.permission.C2D_MESSAGE";
    }
}
