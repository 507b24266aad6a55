package es.vellanor.ita.crtcyl.client.controller.impl;

import es.vellanor.ita.crtcyl.client.controller.EditionEvent;
import es.vellanor.ita.crtcyl.client.controller.EditionEventFactory;
import es.vellanor.ita.crtcyl.client.controller.EditorActionListener;
import es.vellanor.ita.crtcyl.client.controller.ViewMediator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
* Mediador de vistas. Encargado de recoger las notificaciones de cualquier objeto de la aplicaci\u00f3n y
* dar curso a las mismas, si es necesario, a trav\u00e9s de las listeners registrados
* <p>
* @see es.vellanor.ita.crtcyl.client.controller.EditorActionListener
*
* @see EditionEventFactory
* @see EditionEvent
**/

public class ViewMediatorImpl implements ViewMediator {
    private static ViewMediatorImpl _instance = null;
    protected static final Log LOGGER = LogFactory.getLog(ViewMediatorImpl.class);

    private EditionEventFactory eventFactory = null;
    //Registro de listeners. Puede haber varios registrados sobre un mismo evento
    HashMap<Integer, ArrayList<EditorActionListener>> _registry = null;
    /**
     * Notifica un evento a los listeners registrados para su identificador y para su grupo
     * @param event Descripci\u00f3n del evento
    **/
    public void notify(EditionEvent event) {
        if (LOGGER.isTraceEnabled()) LOGGER.trace("notify: Notificaci\u00f3n del evento " + event.getId() + " source: " + event.getSource().toString());
        int id = event.getId();

        // Listeners registered for the exact id are notified first, then those registered for its
        // group.
        if( _registry.containsKey(new Integer(id)) ){
            //buscar los listeners correspondientes a "id" y notificarles
            List list = (List)_registry.get(new Integer(id));
            for(int i = 0; i < list.size(); i++) {
                    ((EditorActionListener)list.get(i)).actionPerformed(event,null);
            }
        }
        // If the id is itself a multiple of 100, it is its own group and its listeners have
        // already been notified above.
        id = getKeyGroup(id).intValue();
        if( id != event.getId() && _registry.containsKey(new Integer(id)) ){
                //buscar los listeners correspondientes al grupo y notificarles
                List list = (List)_registry.get(new Integer(id));
                for(int i = 0; i < list.size(); i++) {
                        ((EditorActionListener)list.get(i)).actionPerformed(event,null);
                }
        }

        //Eliminar el evento
        event.destroy();
    }

    public void notify(Object source, int id, String msg)
    {
        notify(eventFactory.createEvent(source, id, msg, null, 0));
    }

    public void notify(Object source, int id, String msg, List objects2Renderize)
    {
        notify(eventFactory.createEvent(source, id, msg, objects2Renderize, 0));
    }

    public void notify(Object source, int id, String msg, List objects2Renderize, int renderType)
    {
        notify(eventFactory.createEvent(source, id, msg, objects2Renderize, renderType));
    }

    private ViewMediatorImpl()
    {
        _registry = new HashMap();
        // The event factory is a shared singleton, and destroy() also destroys it.
        eventFactory = EditionEventFactoryImpl.getInstance();
    }

    public static ViewMediatorImpl getInstance()
    {
        if(_instance==null)
        {
            _instance =  new ViewMediatorImpl();
        }
        return _instance;
    }

    // Grupo del evento: identificador redondeado a la centena
    private Integer getKeyGroup(int id){
        // Integer division truncates toward zero. For example, 417 gives 400 and -150 gives -100.
        int nId = (id/100);
        return new Integer(nId * 100);
    }

    /**
     * Resetting _instance makes the next getInstance() build a new mediator with an empty
     * registry.
     */
    public void destroy() {
        if(eventFactory!=null) 
            { 
                eventFactory.destroy(); 
                eventFactory = null; 
            } 
            
            if(_registry != null){ 
                _registry.clear(); 
                _registry = null; 
            } 

            if(_instance!=null) 
                _instance = null; 
    }

    /**
     * Duplicates are allowed. A listener registered twice for an id is notified twice.
     */
    public void register(EditorActionListener eal, int id)  {
        Integer key = new Integer(id);
        ArrayList<EditorActionListener> list = null;
        if( !_registry.containsKey(key) ){
            list = new ArrayList<EditorActionListener>();
            _registry.put(key, list);
        }
        else{
                list = (ArrayList<EditorActionListener>) _registry.get(key);
        }
        list.add(eal);
    }

    public void unregisterAll(EditorActionListener eal){
        throw new UnsupportedOperationException();
    }

    public void unregister(EditorActionListener eal, int id){
        Integer key = new Integer(id);

        if( !_registry.containsKey(key) )
            return;

        ArrayList<EditorActionListener> list = (ArrayList<EditorActionListener>)_registry.get(key);
        // Removes only the first listener that is equal to eal, and drops the key once its list is
        // empty.
        for(int i=0; i<list.size();i++){
            if(((EditorActionListener)list.get(i)).equals(eal)){
                    list.remove(i);
                    if(list.size() == 0){//cuando ya no hay nadie registrado en "id"
                            _registry.remove(key);
                    }
                    break;
            }
        }
    }
}
