/*
 * Shows the players in the current multiplayer room, with the room ID in a read-only field and the
 * player count in the title. refreshPlayers rereads the manager's list into the adapter and title;
 * it runs at creation and on each TeamCallbacks player update or given-up event.
 */
package com.yy.pomodoro.activity.multiplayer;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.callback.TeamCallbacks;
import com.yy.pomodoro.appmodel.jsonresult.Player;
import com.yy.pomodoro.widget.DigitEditText;
import com.yy.pomodoro.widget.TitleBar;

import java.util.List;

/**
 * 伙伴列表.
 */
public class PlayerListActivity extends BaseFragmentActivity implements TeamCallbacks.PlayerCallback {

    private TitleBar titleBar;

    private PlayerAdapter playerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_player_list);

        titleBar = (TitleBar) findViewById(R.id.tb_title);
        // The title is set here and again in refreshPlayers from the same list's size.
        titleBar.setTitle(getString(R.string.multi_player_list_title_format,
                AppModel.INSTANCE.getMultiPlayerManager().getPlayers().size()));
        titleBar.setLeftButton(R.string.back, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        DigitEditText det = (DigitEditText) findViewById(R.id.det_room_id);
        det.setText(AppModel.INSTANCE.getMultiPlayerManager().getRoomId());
        // Disabled so the room ID is for display only.
        det.setEnabled(false);

        ListView playersLv = (ListView) findViewById(R.id.lv_players);
        playerAdapter = new PlayerAdapter();
        playersLv.setAdapter(playerAdapter);

        // The list already held by the manager is shown at once, then the manager is asked to
        // refresh the room.
        refreshPlayers();
        AppModel.INSTANCE.getMultiPlayerManager().refreshRoom();
    }

    @Override
    public void onUpdate() {
        refreshPlayers();
    }

    @Override
    public void onPlayerGivenUp(boolean firstTime, String nickname, String roomId) {
        refreshPlayers();
    }

    private void refreshPlayers() {
        List<Player> players = AppModel.INSTANCE.getMultiPlayerManager().getPlayers();
        titleBar.setTitle(getString(R.string.multi_player_list_title_format, players.size()));
        playerAdapter.setItems(players);
    }
}
