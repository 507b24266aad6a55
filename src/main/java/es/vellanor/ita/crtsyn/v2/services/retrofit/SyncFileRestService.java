package es.vellanor.ita.crtsyn.v2.services.retrofit;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Streaming;

public interface SyncFileRestService {

    /**
     * Streams the file of the sync with the given id.
     */
    @Streaming
    @GET("/sync/{id}/file")
    public Response downloadFile(@Path("id") Integer id);

}
