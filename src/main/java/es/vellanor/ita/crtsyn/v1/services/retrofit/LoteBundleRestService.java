/*
 * Declares blocking Retrofit calls for the bundles under one lote, with each URL built from the
 * lote id and, where given, the bundle id; updateBundle(3, 7, b) sends b as the body of PUT
 * /lote/3/bundle/7.
 */
package es.vellanor.ita.crtsyn.v1.services.retrofit;

import es.vellanor.ita.crtsyn.v1.resources.LoteBundleResource;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface LoteBundleRestService {

    @GET("/lote/{loteId}/bundle/")
    public List<LoteBundleResource> getAllBundles(@Path("loteId") Integer loteId);

    @GET("/lote/{loteId}/bundle/{id}")
    public LoteBundleResource getLote(@Path("loteId") Integer loteId, @Path("id") Integer id);

    /**
     * The bundle id is a primitive int here, so passing a null Integer throws NullPointerException
     * on unboxing, before any request is made.
     */
    @DELETE("/lote/{loteId}/bundle/{id}")
    public LoteBundleResource deleteBundle(@Path("loteId") Integer loteId, @Path("id") int id);

    @POST("/lote/{loteId}/bundle/")
    public LoteBundleResource createBundle(@Path("loteId") Integer loteId, @Body LoteBundleResource bundle);

    @PUT("/lote/{loteId}/bundle/{id}")
    public LoteBundleResource updateBundle(@Path("loteId") Integer loteId, @Path("id") Integer id, @Body LoteBundleResource bundleResource);

}
