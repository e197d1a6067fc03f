/*
 * Callback that receives a success flag when an edit dialog finishes.
 */
package com.zensavik.todolistsimpletask.custom;

public interface DialogResultInterface {
    void onFinishEditDialog(boolean success);
}
