package app.op;

import android.content.Context;

/**
 * Input is set before run, which returns the result or throws ServiceException.
 */
public abstract class AsyncTask2 {

    public final Context context;
    public Object input;

    public AsyncTask2(Context context) {
        super();
        this.context = context;
    }

    public abstract Object run() throws ServiceException;
}
