package app.sync;

import com.google.gson.lli1Il_2;

import d3.l1iI1i_2;
import d3.lii11i_2;
import d3.lli1Ii_2;

import q1.ll1I11_2;

public interface UploadApi {
    @l1iI1i_2("/api/games")
    @lli1Ii_2
    a3.Oo0O0O_2<lli1Il_2> searchGames(@lii11i_2("game_name") String gameName,
                               @lii11i_2("game_type") String sourceFile,
                               @lii11i_2 ll1I11_2.Oo0O0O_2 file);
}
