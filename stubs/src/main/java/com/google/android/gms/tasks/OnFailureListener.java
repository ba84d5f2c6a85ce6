// Stand-in for the outside Google Play services library (com.google.android.gms): tasks, the failure listener.
package com.google.android.gms.tasks;

public interface OnFailureListener {

    void onFailure(Exception e);
}
