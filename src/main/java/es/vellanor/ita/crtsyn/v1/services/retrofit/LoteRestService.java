/*
 * Declares blocking Retrofit calls for lotes: list and create use /lote/, while get, update and
 * delete put the id in the path, so updateLote(4, l) sends l as the body of PUT /lote/4.
 */
package es.vellanor.ita.crtsyn.v1.services.retrofit;

import es.vellanor.ita.crtsyn.v1.resources.LoteResource;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface LoteRestService {

    @GET("/lote/")
    public List<LoteResource> getAllLotes();

    @GET("/lote/{id}")
    public LoteResource getLote(@Path("id") Integer id);

    @POST("/lote/")
    public LoteResource createLote(@Body LoteResource lote);

    @PUT("/lote/{id}")
    public LoteResource updateLote(@Path("id") Integer id, @Body LoteResource loteResource);

    @DELETE("/lote/{id}")
    public LoteResource deleteLote(@Path("id") Integer id);

}
