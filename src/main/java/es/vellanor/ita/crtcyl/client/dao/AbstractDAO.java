package es.vellanor.ita.crtcyl.client.dao;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @Class Name: AbstractDAO
 * <p/>
 * DAO: Implementación de Objetos de acceso a datos 
 * <p/>
 * Objetivo: El principal objetivo del patrón DAO es la separación entre la capa de lógica de negocio
 * (reglas empresariales) y la capa de persistencia de los datos (forma de acceder a los datos). Los DAOs
 * solamente incluyen métodos relacionados con los datos que almacenan, mientras que los métodos para la
 * manipulación de los mismos en la lógica de negocio se incluyen en la capa de modelo.
 * <p/>
 * <p/>
 */

public class AbstractDAO {



	/** The LOGGER */
	protected static final Log LOGGER = LogFactory.getLog(AbstractDAO.class);


}
