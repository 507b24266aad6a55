/*
 * Declares Retrofit calls for the files inside a bundle, addressed by lote, bundle and file ids;
 * downloadFile(3, 7, 12) requests /lote/3/bundle/7/file/12.
 */
package es.vellanor.ita.crtsyn.v1.services.retrofit;

import es.vellanor.ita.crtsyn.v1.resources.LoteFileResource;

import java.util.List;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Streaming;
import retrofit.mime.TypedFile;

public interface LoteFileRestService {

    /**
     * Uses the same URL as getFile but returns the raw Response, and being streamed it leaves the
     * body unread so the caller consumes it from its stream.
     */
    @Streaming
    @GET("/lote/{loteId}/bundle/{bundleId}/file/{id}")
    public Response downloadFile(@Path("loteId") Integer loteId, @Path("bundleId") Integer bundleId, @Path("id") Integer id);


    /**
     * Sends the file as a multipart request with one part named contentFile, whose content type
     * comes from the TypedFile.
     */
    @Multipart
    @POST("/lote/{loteId}/bundle/{bundleId}/file/")
    LoteFileResource uploadFile(@Path("loteId") Integer loteId, @Path("bundleId") Integer bundleId, @Part("contentFile") TypedFile contentFile);

    @GET("/lote/{loteId}/bundle/{bundleId}/file/")
    public List<LoteFileResource> getAllFiles(@Path("loteId") Integer loteId, @Path("bundleId") Integer bundleId);

    @GET("/lote/{loteId}/bundle/{bundleId}/file/{id}")
    public LoteFileResource getFile(@Path("loteId") Integer loteId, @Path("bundleId") Integer bundleId, @Path("id") Integer id);

}
