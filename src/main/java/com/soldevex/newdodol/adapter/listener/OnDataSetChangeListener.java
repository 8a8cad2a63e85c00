/*
 * Callback that receives an observable's id when its data set changes.
 */
package com.soldevex.newdodol.adapter.listener;

public interface OnDataSetChangeListener {
    void onChange(int observableId);
}
