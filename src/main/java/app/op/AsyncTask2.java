/*
 * Base for one-shot operations: callers set input, then call run, which subclasses implement.
 */
package app.op;

import android.content.Context;

public abstract class AsyncTask2<I, O> {

    public final Context context;
    public I input;

    public AsyncTask2(Context context) {
        super();
        this.context = context;
    }

    public abstract O run() throws ServiceException;
}
