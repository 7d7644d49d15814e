package app.sync;

import com.zalbevo.starfish.sync.model.ButtonStyle;
import com.zalbevo.starfish.sync.model.Cheat;
import com.zalbevo.starfish.sync.model.Donate;
import com.zalbevo.starfish.sync.model.Game;

import d3.lil1I1_2;

import java.util.List;

public interface GameApi {
    @d3.Oo0Oo0_2("/api/games")
    a3.Oo0O0O_2<List<Game>> fetchGames();

    @d3.Oo0Oo0_2("/api/cheats/{gameId}")
    a3.Oo0O0O_2<Cheat> fetchCheats(@lil1I1_2("gameId") int gameId);

    @d3.Oo0Oo0_2("/api/donates")
    a3.Oo0O0O_2<List<Donate>> fetchDonates();

    @d3.Oo0Oo0_2("/api/button_style")
    a3.Oo0O0O_2<List<ButtonStyle>> fetchButtonStyles();
}
