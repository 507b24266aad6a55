/*
 * Looks up SIGPAC recintos by reference and copies each match into a target vector layer. run
 * takes a SelectionInput, drops duplicate ids, loads the recinto database files configured under
 * the input's dbKey, and for each id normalizes a seven-part reference with buildKey, fetches the
 * recinto in the layer's SRS and inserts it straight away. Each processed reference lands in one
 * of ImportReport's added, notFound or failed lists; when no database files are loaded, only the
 * report message is set.
 */
package app.importer;

import android.content.Context;

import app.dao.CrtDaoFactory;
import app.dialog.FragmentHelpers;
import app.op.AsyncTask2;
import app.op.ServiceException;

import es.vellanor.ita.crtcyl.client.dao.EditionDAO;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.FeatureData;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.dao.impl.BaseSpatiaLiteFeatureDAO;
import es.vellanor.ita.crtdrd.client.dao.impl.SigpacDAO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Imports SIGPAC recintos, looked up by their references,
 * into an existing feature layer.
 */
 public final class RecintoImportTask extends AsyncTask2 {

     public static final Log LOG = LogFactory.getLog(RecintoImportTask.class);

    public RecintoImportTask(Context context) {
        super(context);
    }

    

    @SuppressWarnings("unchecked")
    @Override 
    public final Object run() throws ServiceException {        

    	Context appContext = context;
    	ImportReport report = new ImportReport();
    	
    	LOG.debug("init");
    	// Null input, null or empty ids, or a null layer return an empty report; the casts here
    	// sit outside the try.
    	if ((input != null) && (((SelectionInput) input).ids != null) && (((SelectionInput) input).ids.size() != 0) && (((SelectionInput) input).layer != null) ) {
    		try {                          
                // Copying into a HashSet drops exact duplicate ids, and processing then follows
                // the set's order rather than the input list's.
                HashSet identifiers = new HashSet();
                identifiers.addAll(((SelectionInput) input).ids);
                Layer layer = (Layer) ((SelectionInput) input).layer;
                
    			EditionDAO dao = CrtDaoFactory.getInstance(context).resolveVectorFeatureDao((VectorialLayer) layer);
    			SigpacDAO sigpacDAO = new SigpacDAO();
    			// The database prefix comes from the DB_RECINTOS property of the configuration
    			// stored under dbKey; an empty dbFiles after loading means there is nothing to
    			// search.
    			sigpacDAO.loadDbFiles(SigpacDAO.getDBPrefix(SigpacDAO.getProp("DB_RECINTOS", (Properties) SigpacDAO.configs.get(((SelectionInput) input).dbKey))));
    			if (sigpacDAO.dbFiles.size() > 0) {
    				ArrayList<Feature> los = new ArrayList<Feature>();
    				for (Object id : identifiers) {
                        String ref = ((String)id);
                        try {

                            // A reference in seven semicolon parts is normalized; otherwise seven
                            // comma parts are tried, and any other shape is looked up unchanged.
                            // For example "9;47;0;0;5;12;" loses its trailing empty part in split,
                            // gives six parts, fails the comma test too and is searched as typed.
                            String[] datos = ref.split(";"); // Leemos por posibba fichero CommaSeparatedFile (more importantly Semicolon separated file)
                            if (datos.length == 7) {
                                ref = buildKey(datos);
                            } else {
                                datos = ref.split(","); // Leemos por posibba fichero CommaSeparatedFile
                                if (datos.length == 7) {
                                    ref = buildKey(datos);
                                }
                            }

                            // The list is reused per reference and holds one feature per insert,
                            // so each recinto is written on its own and earlier inserts remain if
                            // a later one fails.
                            los.clear();
                            Feature sfe = sigpacDAO.findRecintoByRef(layer.getSrs(), ((SelectionInput) input).dbKey, ref);
                            if (sfe != null) {
                                Feature fe = new Feature();
                                // The new feature keeps the recinto's id and geometry; its data is
                                // rebuilt by the target layer's DAO and left unset when that
                                // returns null.
                                fe.setId(sfe.getId());
                                fe.setGeometry(sfe.getGeometry());

                                fe.setLayer((VectorialLayer) layer);
                                fe.setTable((VectorialLayer) layer);
                                FeatureData fd = ((BaseSpatiaLiteFeatureDAO) dao).calculateFeatureData((VectorialLayer) layer, sfe.getData());
                                if (fd != null) {
                                    fe.setData(fd);
                                }
                                los.add(fe);

                                dao.insert(los);
                                // All three report lists store the normalized ref, not the raw id.
                                report.added.add(ref);
                            } else {
                                report.notFound.add(ref);
                            }


                        } catch (Exception ex) {
                            LOG.error("Error importar la entidad " + ref, ex);
                            // A lookup or insert failure marks only this reference as failed; the
                            // loop continues with the next one.
                            report.failed.add(ref);
                        }
                      
                    }
    			} else {
    		    	report.message = appContext.getString(R.string.nosigpacdbsfound);
    			}
    		} catch (Exception ex) {
        		throw FragmentHelpers.logAndWrap(LOG, "Error al ejecutar operaci\u00ef\u00bf\u00bdn", ex, ex);
        	}
            LOG.debug("end");
        }
        return report;
    }

    // Builds the zero-padded reference from its seven parts; empty if the parts are not seven
    public static String buildKey(String[] datos) {
        if (datos.length != 7) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Each part is left-padded with spaces to its width and then every space becomes 0: parts
        // 9, 47, 0, 0, 5, 12, 3 give 09 047 000 00 005 00012 00003, joined as
        // 09047000000050001200003. Longer parts are kept whole rather than cut, and spaces inside
        // a part also turn into zeros.
        sb.append(String.format("%2s", datos[0]).replace(' ', '0'));
        sb.append(String.format("%3s", datos[1]).replace(' ', '0'));
        sb.append(String.format("%3s", datos[2]).replace(' ', '0'));
        sb.append(String.format("%2s", datos[3]).replace(' ', '0'));
        sb.append(String.format("%3s", datos[4]).replace(' ', '0'));
        sb.append(String.format("%5s", datos[5]).replace(' ', '0'));
        sb.append(String.format("%5s", datos[6]).replace(' ', '0'));
        return sb.toString();
    }

}
