/*
 * Runs an AsyncTask2 operation off the UI thread and handles its outcome on the UI thread. With
 * switchvalue 0 the operation yields a Boolean; onPostExecute then clears the fragment's
 * renderTask and logs success. With any other value it yields a Geometry, and onPostExecute
 * animates the map to that geometry's envelope. Exceptions from the operation are logged and
 * turned into a null result, which onPostExecute ignores, apart from clearing renderTask.
 */
package app.imports;

import android.os.AsyncTask;

import com.vividsolutions.jts.geom.Geometry;

import app.op.AsyncTask2;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

/**
 * Runs a map operation in the background.
 */
public final class MapTask extends AsyncTask
{
    public final int switchvalue;
    public final CrtdrdMapFragment ctx;
    
    public MapTask(CrtdrdMapFragment ctx, int switchint)
    {
        super();
        this.switchvalue = switchint;
        this.ctx =ctx ;
    }

    @Override
    public final Object doInBackground(Object[] params)
    {
        Object ret = null;
        switch(switchvalue){
            case 0:
                // The first element of params must be an AsyncTask2; only it is used, and a null
                // task gives a null result.
                AsyncTask2 task1 = (AsyncTask2) params[0];

                // null, not false, marks both a missing task and a failed run. As a result,
                // onPostExecute can only tell success apart from everything else.
                Boolean done = null;
                if(task1 != null)
                {
                    try
                    {
                        // A result that is not a Boolean throws ClassCastException, and the catch
                        // turns that into null as well.
                        done = (Boolean) task1.run(); 
                    }catch(Exception e)
                    {
                        CrtdrdMapFragment.LOG.error("Error al ejecutar operación", e);
                        done =null;
                    }
                }   
                ret= done;
                break;
                        
            default:         
                AsyncTask2 task = (AsyncTask2) params[0];

                //Executes operation, its result is intended for zoom post execution
                Geometry geom = null;
                if(task != null)
                {
                    try
                    {
                        geom = (Geometry) task.run();
                    }catch(Exception e)
                    {
                        CrtdrdMapFragment.LOG.error("Error al ejecutar operación", e);
                        geom =null;
                    }
                }
                ret =geom;
        }
        return ret;
    }

    @Override
    public final void onPostExecute(Object paramResult)
    {
        switch(switchvalue){
            case 0:
                Boolean ret = (Boolean)paramResult;
                // renderTask is set to null for every result, including null.
                ctx.renderTask = null;
                if (ret != null
                    && ret.booleanValue())
                {
                    CrtdrdMapFragment.LOG.info("AsyncTask terminada");
                }
                break;
            default:
                Geometry geom =(Geometry)paramResult;
                if(geom != null )
                {
                    try
                    {
                        // getEnvelopeInternal gives the geometry's bounding box. Exceptions from
                        // the animation are logged instead of being thrown on the UI thread.
                        ctx.animateToEnvelope(25, geom.getEnvelopeInternal());                           
                    }catch(Exception e)
                    {
                        CrtdrdMapFragment.LOG.error("Error en onPostExecute", e);
                    }
                }
                break;
                
        }

    }

    @Override
    public final void onPreExecute()
    {
        switch(switchvalue){
            case 0:
                super.onPreExecute();
                break;
            default:
                super.onPreExecute();
                break;
        }

    }

}
