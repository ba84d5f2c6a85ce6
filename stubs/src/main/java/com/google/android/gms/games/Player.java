// Stand-in for the outside Google Play services library (com.google.android.gms): games, the current player.
package com.google.android.gms.games;

public interface Player {

    String getPlayerId();

    String getDisplayName();
}
