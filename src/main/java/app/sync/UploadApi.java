package app.sync;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Multipart;

import okhttp3.MultipartBody;

/**
 * Multipart request. The String parts go through the scalars converter and are sent as plain text.
 */
public interface UploadApi {
    @POST("/api/games")
    @Multipart
    Call<JsonObject> uploadGame(@Part("game_name") String gameName,
                              @Part("game_type") String gameType,
                              @Part MultipartBody.Part file);
}
