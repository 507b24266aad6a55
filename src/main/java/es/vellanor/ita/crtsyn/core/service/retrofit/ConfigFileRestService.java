/*
 * Declares a blocking Retrofit GET whose three arguments become query parameters, so ("W1", "P",
 * "2") requests /checkVersion/?wks=W1&project=P&version=2.
 */
package es.vellanor.ita.crtsyn.core.service.retrofit;

import retrofit.http.GET;
import retrofit.http.Query;

public interface ConfigFileRestService {

    @GET("/checkVersion/")
    public String getConfigFile(@Query("wks") String workstation, @Query("project") String projectName, @Query("version") String projectVersion);

}
