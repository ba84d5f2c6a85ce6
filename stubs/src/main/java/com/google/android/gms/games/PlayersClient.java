// Stand-in for the outside Google Play services library (com.google.android.gms): games, gives the current player of the signed-in account.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * 当前玩家取自登录账号：玩家 id 为账号 id，显示名为账号显示名。
 */
public class PlayersClient {

    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        final String playerId = account.getId();
        final String displayName = account.getDisplayName();
        return Tasks.<Player>forResult(new Player() {
            @Override
            public String getPlayerId() {
                return playerId;
            }

            @Override
            public String getDisplayName() {
                return displayName;
            }
        });
    }
}
