/*
 * Describes a finished match between two users and reports it from the local user's side. Each
 * getter compares UserManagementHelper.getUserId() with userid1 to pick which of the paired fields
 * belongs to the local user. getStatusMatch compares the two hit counts to give a win, loss or
 * draw.
 */
package com.mivano.multiplayer.webservices.objects;

import com.mivano.multiplayer.usermanagement.UserManagementHelper;

import java.util.Date;

public class HistoricalMatch {
    public Date getDate() {
        return creation_date;
    }

    String _id;
    String tokenmatch;
    Date creation_date;
    String user_name1;
    String user_name2;
    String userid1;
    String userid2;
    int aciertos1;
    int aciertos2;

    public enum HistoricalMatchStatus {HistoricalMatchWined, HistoricalMatchLosed, HistoricalMatchDraw}

    public HistoricalMatchStatus getStatusMatch()
    {
        // Example: with 4 hits for the local user and 6 for the opponent, the counts differ and 4
        // < 6, so the result is HistoricalMatchLosed.
        return getAciertosCurrent() == getAciertosOponente() ?HistoricalMatchStatus.HistoricalMatchDraw:
                getAciertosCurrent() < getAciertosOponente() ? HistoricalMatchStatus.HistoricalMatchLosed :
                        HistoricalMatchStatus.HistoricalMatchWined;
    }
    public int getAciertosCurrent() {
        // Any id other than userid1, including one that matches neither id, puts the local user in
        // slot 2.
        return UserManagementHelper.getUserId().equals(userid1) ? aciertos1 : aciertos2;
    }

    public int getAciertosOponente() {
        return UserManagementHelper.getUserId().equals(userid1) ?  aciertos2: aciertos1;
    }

    public String getOpponentName() {
        return UserManagementHelper.getUserId().equals(userid1) ?  user_name2: user_name1;
    }

}
