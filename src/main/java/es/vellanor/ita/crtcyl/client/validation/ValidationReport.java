/*
 * Gathers a validation's messages as two string lists, errors and information, which callers fill
 * through the lists the getters return.
 */
package es.vellanor.ita.crtcyl.client.validation;

import java.util.ArrayList;
import java.util.List;

public class ValidationReport {

    private List<String> errores=null;
   
    private List<String> informacion=null;
    
    /**
     * Both lists are created here and are never reassigned, so the getters never return null.
     */
    public ValidationReport(){
        errores = new ArrayList<String>();
        informacion = new ArrayList<String>();
    }
    /**
     * @return the errores
     */
    public List<String> getErrores() {
        return errores;
    }
    
    /**
     * @return the informacion
     */
    public List<String> getInformacion() {
        return informacion;
    }
    
}
