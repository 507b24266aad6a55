package es.vellanor.ita.crtsyn.v2.services.retrofit;

import retrofit.client.Response;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

public interface SyncRestService {

    /**
     * Creates a sync on the server from the uploaded file, sent in the part named contentFile. The
     * server answers with the new sync's URL in the Location header, ending in "/{id}/".
     */
    @Multipart
    @POST("/sync/")
    public Response createSync(@Part("contentFile") TypedFile contentFile);

}
