// Stand-in for the outside Google Play services library (com.google.android.gms): tasks, the cancel listener.
package com.google.android.gms.tasks;

public interface OnCanceledListener {

    void onCanceled();
}
