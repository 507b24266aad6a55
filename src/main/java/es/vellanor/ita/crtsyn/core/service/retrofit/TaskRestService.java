/*
 * Declares a blocking Retrofit GET: getTask(5) requests /task/5 and converts the reply into a
 * TaskResource.
 */
package es.vellanor.ita.crtsyn.core.service.retrofit;

import es.vellanor.ita.crtsyn.core.resources.TaskResource;

import retrofit.http.GET;
import retrofit.http.Path;

public interface TaskRestService {

    @GET("/task/{id}")
    public TaskResource getTask(@Path("id") Integer id);

}
