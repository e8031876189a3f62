/*
 * Lists games carrying one tag. onCreate reads the tag from the "tag" argument, and requestPage
 * sends it with a GET to game/game_of_tag, passing the page number as "p".
 */
package com.pelnotia.gamebox.ui.game;

import android.os.Bundle;

import com.pelnotia.gamebox.base.http.HttpRequest;

public class TagGameListFragment extends GameListFragment {
    /**
     * Stays null when the fragment has no arguments or no "tag" entry.
     */
    private String tagName;

    @Override
    protected int requestPage(int nextPage, HttpRequest request) {
        request.setPath("game/game_of_tag");
        request.setId(1061);
        request.setMethod(HttpRequest.GET);
        request.putParam("tag", tagName);
        request.putParam("p", nextPage);
        return request.execute(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tagName = getArguments().getString("tag");

        }
    }
}
