package core;

import android.util.Base64;

import es.vellanor.ita.crtcyl.security.credentials.Credentials;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

/**
 * Base class of logging.LogHolder: holds the RestAdapter that the sync services
 * (app.sync2.SyncUploader, SyncFileDownloader) create their Retrofit interfaces from. The first
 * argument is the server end-point, the second the credentials sent as HTTP basic authentication
 * (none when null). LogHolder's own constructor passes nulls: then there is no adapter.
 */
public abstract class BaseComponent {

    public RestAdapter restAdapter;

    protected BaseComponent(Object first, Object second) {
        if (first != null) {
            RestAdapter.Builder builder = new RestAdapter.Builder().setEndpoint(first.toString());
            if (second instanceof Credentials && ((Credentials) second).username != null) {
                final Credentials credentials = (Credentials) second;
                final String basic = "Basic " + Base64.encodeToString(
                        (credentials.username + ":" + (credentials.password == null ? "" : credentials.password))
                                .getBytes(), Base64.NO_WRAP);
                builder.setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("Authorization", basic);
                    }
                });
            }
            restAdapter = builder.build();
        }
    }
}
