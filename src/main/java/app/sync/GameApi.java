package app.sync;

import com.zalbevo.starfish.sync.model.ButtonStyle;
import com.zalbevo.starfish.sync.model.Cheat;
import com.zalbevo.starfish.sync.model.Donate;
import com.zalbevo.starfish.sync.model.Game;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

import java.util.List;

/**
 * Built by getGameApi, so responses pass through its response cache and every request gets ts and
 * the common headers.
 */
public interface GameApi {
    @GET("/api/games")
    Call<List<Game>> fetchGames();

    @GET("/api/cheats/{gameId}")
    Call<Cheat> fetchCheats(@Path("gameId") int gameId);

    @GET("/api/donates")
    Call<List<Donate>> fetchDonates();

    @GET("/api/button_style")
    Call<List<ButtonStyle>> fetchButtonStyles();
}
