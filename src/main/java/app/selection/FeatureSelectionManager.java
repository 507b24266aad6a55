/*
 * Tracks feature selection on a map using three maps keyed by layer id: a JTS Quadtree spatial
 * index, the list of selected features and the active feature. The constructor fills these through
 * initMaps, which passes each layer of the map context to registerLayer. Per-layer methods
 * therefore expect the id to be registered and its index filled by addFeatures2quadtree or
 * updateQuadtree. Spatial lookups query the quadtree by envelope and then apply an exact
 * intersects test. Most selection changes end in updateActionModeTitle, which writes the selected
 * count and layer name into the action mode when one is set.
 */
package app.selection;

import android.content.Context;
import android.view.ActionMode;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import es.vellanor.ita.crtcyl.client.map.MapContext;
import es.vellanor.ita.crtcyl.client.map.MapController;
import es.vellanor.ita.crtcyl.client.map.MapGraphicContext;
import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.SelectionManagerImpl;
import es.vellanor.ita.crtcyl.core.model.AggregatedLayer;
import es.vellanor.ita.crtcyl.core.model.Entity;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtcyl.util.GeometryUtils;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.vividsolutions.jts.index.quadtree.Quadtree;

public final class FeatureSelectionManager implements SelectionManager
{

  public final static Log LOG = LogFactory.getLog(SelectionManagerImpl.class);

  public final Context context;

  /**
   * Set from the constructor's MapController argument and cleared by destroy. initMaps,
   * updateQuadtree and updateSeleccion read it.
   */
  public MapContext mapContext;

  /**
   * Set from the map fragment. renderiza draws through its renderer.
   */
  public MapGraphicContext graphicContext;

  /**
   * Barra de acciones cuyo titulo muestra el numero de elementos seleccionados
   */
  public ActionMode actionMode;

  public boolean refreshPending = false;

  // Indice espacial por capa
  public HashMap quadtrees = null;

  // Elementos seleccionados por capa
  public HashMap selectedFeatures = null;

  // Elemento activo por capa
  public HashMap activeFeatures = null;

  /**
   * Capa sobre la que se puede poner el foco, es decir, sobre la que se
   * pueden seleccionar elementos
   */
  public String selectableLayer = "";

  /**
   * Capa activa en este momento
   */
  public String activeLayer = "";

  /**
   * Constructor.
   */
  public FeatureSelectionManager(final Context mi_context, CrtdrdMapFragment map_fragment, final MapController context)
  {
    this.context = mi_context;
    this.mapContext = context;
    graphicContext = map_fragment;
    initMaps();
  }

  /**
   * The layer ids are copied first so that cancelSelection runs once for each registered vectorial
   * layer over a fixed list. Each call also resets symbology, the active feature and the title for
   * that layer.
   */
  public void clearAllSelections()
  {
    ArrayList lista_trabajo = new ArrayList();
    lista_trabajo.addAll(selectedFeatures.keySet());
    int con = 0;
    while (con < lista_trabajo.size())
    {
      String tabla = (String) lista_trabajo.get(con);
      cancelSelection(tabla);
      con++;
    }
  }

  /**
   * Removing before adding moves an already selected feature to the end instead of duplicating it.
   * List.remove matches by equals, so this depends on Feature's equals. updateActiva falls back to
   * the last entry as the active feature.
   */
  @Override
  public void addFeature2Selection(Feature feature, String tabla)
  {
    ((List) selectedFeatures.get(tabla)).remove(feature);
    ((List) selectedFeatures.get(tabla)).add(feature);
    updateActionModeTitle(tabla);
  }

  @Override
  public void addFeatures2Selection(List features, String tabla)
  {
    // A layer id missing from selectedFeatures gives null here, so the loop throws
    // NullPointerException on the first feature. An empty features list still updates the title.
    List p_selected = (List) selectedFeatures.get(tabla);
    for (int k = 0; k < features.size(); k++)
    {
      Feature s = (Feature) features.get(k);
      p_selected.remove(s);
      p_selected.add(s);
    }

    updateActionModeTitle(tabla);
  }

  @Override
  public void addFeatures2quadtree(List lista, String tabla)
  {
    for (int i = 0; i < lista.size(); i++)
    {
      // Features without geometry are skipped and never reach the index, so spatial queries and
      // getPosiblesItems never return them.
      if (((Feature) lista.get(i)).getGeometry() != null)
      {
        ((Quadtree) quadtrees.get(tabla)).insert(((Feature) lista.get(i)).getGeometry().getEnvelopeInternal(), lista.get(i));
      }
    }
  }

  /**
   * Adds k only when no entry has an equal id, compared with case-sensitive equals, whereas
   * isSelected uses equalsIgnoreCase. The scan is linear over the list.
   */
  @Override
  public void addfeature(List lista, Feature k)
  {
    boolean existe = false;
    for (int j = 0; j < lista.size(); j++)
    {
      if (k.getId().equals(((Feature) lista.get(j)).getId()))
      {
        existe = true;
      }
    }
    if (!existe)
    {
      lista.add(k);
    }
  }

  public void initMaps()
  {
    quadtrees = new HashMap();
    selectedFeatures = new HashMap();
    activeFeatures = new HashMap();

    // Needs mapContext set with a non-null layer list. A null layer in that list is ignored by
    // registerLayer.
    for (Layer t : mapContext.getLayers())
    {
      registerLayer(t);
    }
  }

  public boolean isSelected(Feature e)
  {
    if (e == null || e.getId() == null || e.getLayer() == null || e.getLayer().getId() == null)
    {
      return false;
    }
    // Membership is decided by id, ignoring case, so a different Feature instance with the same id
    // counts as selected.
    List list = getSelectedFeaturesLayer(e.getLayer().getId());
    if (list == null)
    {
      return false;
    }
    Iterator it = list.iterator();
    while (it.hasNext())
    {
      Entity res = (Feature) it.next();
      if (e.getId().equalsIgnoreCase(res.getId()))
      {
        return true;
      }
    }

    return false;
  }

  @Override
  public void cancelSelection(String tabla)
  {
    // Clears the symbology id of every indexed feature in the layer, selected or not, and then
    // empties the selection and the active feature.
    for (int j = 0; j < ((ArrayList) getPosiblesItems(tabla)).size(); j++)
    {
      ((Feature) ((List) getPosiblesItems(tabla)).get(j)).setSymbologyId(null);
    }
    ((List) selectedFeatures.get(tabla)).clear();
    setActiveFeature(null, tabla);
    updateActionModeTitle(tabla);
  }

  @Override
  public void cleanQuadtree(String tabla)
  {
    // Replaces the index with a new empty one rather than clearing it. A caller still holding the
    // old Quadtree from getQuadtree keeps the previous contents.
    Quadtree q2 = new Quadtree();
    quadtrees.put(tabla, q2);
  }

  /**
   * Registra los contenedores de seleccion de la capa y, si es una capa
   * agrupada, los de sus capas.
   */
  public void registerLayer(Layer layer)
  {
    if (layer == null)
    {
      return;
    }
    // Only vectorial layers get a selection list. Aggregated layers recurse into their children
    // and, like any other layer type, still get active and quadtree entries under their own id.
    // Registering an id twice replaces its entries with empty ones.
    if (layer instanceof VectorialLayer)
    {
      selectedFeatures.put(((VectorialLayer) layer).getId(), new ArrayList());

    }
    else
      if (layer instanceof AggregatedLayer)
      {
        // Si se trata de una capa agrupada, registrar sus capas
        List<Layer> layers = ((AggregatedLayer) layer).getLayers();
        if (layers != null)
        {
          for (Layer lyr : layers)
          {
            registerLayer(lyr);
          }
        }
      }
    activeFeatures.put(layer.getId(), null);

    quadtrees.put(layer.getId(), new Quadtree());
  }

  @Override
  public void destroy()
  {
    if (mapContext != null)
    {
      mapContext = null;
    }
    if (graphicContext != null)
    {
      graphicContext = null;
    }
  }

  /**
   * Cuenta los elementos seleccionados de la tabla indicada, -1 si no se indica tabla
   */
  public int countSelected(String tabla)
  {
    // -1 signals a missing table id. An unknown id gives 0, because getSelectedFeaturesLayer falls
    // back to an empty list.
    if (tabla == null)
    {
      return -1;
    }
    int selected = getSelectedFeaturesLayer(tabla).size();
    return selected;
  }

  /**
   * Actualiza los datos de la barra de herramientas
   * @param tabla	- La tabla cuyos elementos seleccionados se muestran.
   */
  public void updateActionModeTitle(String tabla)
  {
    // Does nothing until actionMode is set. The singular label is used only for a count of exactly
    // 1, so both 0 and 2 take the plural label. The subtitle comes from the first selected
    // feature's layer and is left unchanged when the selection is empty.
    if (actionMode != null)
    {
      int count = countSelected(tabla);
      // Actualizar contador
      if (count == 1)
      {
        actionMode.setTitle(count + " " + context.getResources().getString(R.string.selected));
      }
      else
      {
        actionMode.setTitle(count + " " + context.getResources().getString(R.string.selected_pl));
      }

      // Actualizar subtitulo, con nombre de capa
      List<Feature> selected = (List<Feature>) selectedFeatures.get(tabla);
      if (selected != null && selected.size() > 0)
      {
        Feature e = selected.get(0);
        if (e != null)
        {
          Table l = e.getLayer();
          if (l != null)
          {
            actionMode.setSubtitle(l.getName());
          }
        }
      }
    }
  }

  @Override
  public Collection get(Point p, String tabla)
  {

    // Uses the point's envelope, which has zero width and height, as the search area for
    // obtenerfeatures.
    return obtenerfeatures(p.getEnvelopeInternal(), tabla);
  }

  @Override
  public Feature getActiveFeature(String tabla)
  {
    return (Feature) activeFeatures.get(tabla);
  }

  @Override
  public String getActiveLayer()
  {

    return activeLayer;
  }

  @Override
  public List getFeatureInSelection(Geometry g, String tabla)
  {
    List select_in = new ArrayList();
    // Quadtree.query can return candidates whose envelopes do not overlap the search envelope, so
    // the exact intersects test decides membership. Every indexed feature has a geometry, because
    // addFeatures2quadtree skips null ones.
    List posibles = ((Quadtree) quadtrees.get(tabla)).query(g.getEnvelopeInternal());
    for (int k2 = 0; k2 < posibles.size(); k2++)
    {
      Feature oton2 = (Feature) posibles.get(k2);
      if (oton2.getGeometry().intersects(g))
      {
        select_in.add(oton2);
      }
    }
    return select_in;
  }

  @Override
  public Collection getPosiblesItems(String tabla)
  {
    ArrayList resultado = new ArrayList();
    // Returns a new list on each call, so callers can modify it without touching the index;
    // updateSeleccion removes entries from it.
    resultado.addAll(((Quadtree) quadtrees.get(tabla)).queryAll());
    return resultado;
  }

  @Override
  public Quadtree getQuadtree(String tabla)
  {
    return (Quadtree) quadtrees.get(tabla);
  }

  @Override
  public String getSelectableLayer()
  {
    return selectableLayer;
  }

  @Override
  public List getSelectedFeaturesLayer(String tabla)
  {
    // Returns the live stored list when the layer is registered as vectorial, so callers that
    // change it change the selection. Otherwise it returns a fresh empty list, never null.
    List lista_res = new ArrayList();
    if (selectedFeatures.get(tabla) != null)
    {
      lista_res = (List) selectedFeatures.get(tabla);
      return lista_res;
    }
    else
    {
      return lista_res;
    }
  }

  @Override
  public List obtenerfeatures(Envelope elenvoltask, String tabla)
  {
    ArrayList features = new ArrayList();
    List results_env = ((Quadtree) quadtrees.get(tabla)).query(elenvoltask);

    // The envelope is turned into a polygon so the exact intersects test works on real geometry.
    // addfeature then drops any entry whose id is already in the result.
    Polygon r = GeometryUtils.envelopeToPolygon(elenvoltask);

    for (int g = 0; g < results_env.size(); g++)
    {
      Feature p = (Feature) results_env.get(g);
      if (p.getGeometry().intersects(r))
      {
        addfeature(features, p);
      }

    }
    return features;
  }

  @Override
  public void removeFeature2Selection(Feature feature, String tabla)
  {

    ((List) selectedFeatures.get(tabla)).remove(feature);
    updateActionModeTitle(tabla);
  }

  @Override
  public void removeFeatures2Selection(List features, String tabla)
  {
    List p_selected = (List) selectedFeatures.get(tabla);
    for (int k = 0; k < features.size(); k++)
    {
      Entity s = (Feature) features.get(k);
      // When the active feature is among those removed, matched by id ignoring case, it is cleared
      // so the active entry never points at an unselected feature.
      if ((getActiveFeature(tabla) != null) && s.getId().equalsIgnoreCase(getActiveFeature(tabla).getId()))
      {
        setActiveFeature(null, tabla);
      }
      p_selected.remove(s);
    }
    updateActionModeTitle(tabla);
  }

  @Override
  public void renderiza(ArrayList tintar)
  {
    // Passes the list to the graphic context's renderer with a second argument of 0. destroy
    // clears graphicContext, so this has to run before destroy.
    graphicContext.getRenderer().render(tintar, 0);
  }

  /**
   * Replaces the whole selection with this single feature, whereas addFeature2Selection keeps the
   * others.
   */
  @Override
  public void selectFeature(Feature feature, String tabla)
  {
    ((List) selectedFeatures.get(tabla)).clear();
    ((List) selectedFeatures.get(tabla)).add(feature);
    updateActionModeTitle(tabla);
  }

  @Override
  public void setActiveFeature(Feature feature, String tabla)
  {
    // Storing null is allowed and is how cancelSelection and updateActiva clear the active
    // feature. The feature does not have to be in the selection.
    activeFeatures.put(tabla, feature);
  }

  @Override
  public void setActiveLayer(String layer)
  {

    this.activeLayer = layer;
  }

  @Override
  public void setSelectableLayer(String layer)
  {
    this.selectableLayer = layer;
  }

  @Override
  public void unselectItems(Feature feature, String tabla)
  {
    ((List) selectedFeatures.get(tabla)).remove(feature);
    updateActionModeTitle(tabla);
  }

  /**
   * Sustituye el elemento activo por su instancia en la lista de seleccionados;
   * si no hay elemento activo con geometria, activa el ultimo de la lista.
   */
  @Override
  public void updateActiva(String tabla)
  {
    // Example: with selection [A, B, C] and no active feature, C becomes active. If the active
    // feature has B's id, the B instance from the list replaces it. If the active id matches no
    // entry, the active feature stays as it was.
    if (getSelectedFeaturesLayer(tabla).size() != 0)
    {
      Feature activa = getActiveFeature(tabla);
      if (activa == null || activa.getGeometry() == null)
      {
        setActiveFeature((Feature) getSelectedFeaturesLayer(tabla).get(getSelectedFeaturesLayer(tabla).size() - 1), tabla);
      }
      else
      {
        Iterator li2 = ((ArrayList) getSelectedFeaturesLayer(tabla)).iterator();
        while (li2.hasNext())
        {
          Feature oton1 = (Feature) li2.next();
          if (activa.getId().equals(oton1.getId()))
          {
            setActiveFeature(oton1, tabla);
            break;
          }
        }
      }

    }
    else
    {
      setActiveFeature(null, tabla);
    }

    updateActionModeTitle(tabla);
  }

  @Override
  public void updateQuadtree(String tabla)
  {

    // Returns early when the map has no layer list or no id is given. mapContext.getLayer must
    // return a VectorialLayer, or the cast throws. The index is rebuilt from the layer's current
    // features before updateSeleccion swaps the selected entries for the new instances.
    if (mapContext.getLayers() == null || tabla == null)
    {
      return;
    }
    cleanQuadtree(tabla);
    VectorialLayer capa = (VectorialLayer) mapContext.getLayer(tabla);
    addFeatures2quadtree(capa.getFeatures(), tabla);
    updateSeleccion(tabla);
  }

  @Override
  public void updateSeleccion(String tabla)
  {
    // Works on a copy so the loop below can unselect and re-add entries in the stored list without
    // disturbing its own iteration.
    ArrayList artmp = (ArrayList) ((ArrayList) getSelectedFeaturesLayer(tabla)).clone();
    if (artmp == null)
    {
      return;
    }
    if (artmp.size() == 0)
    {
      return;
    }

    List posiblesItems = (List) getPosiblesItems(tabla);

    // Si es la capa activa y hay menos elementos posibles que seleccionados, se limpia la seleccion
    if (tabla.equals(mapContext.getSelectionManager().getActiveLayer()))
    {
      if (posiblesItems.size() < artmp.size())
      {
        List p_selected = (List) selectedFeatures.get(tabla);
        p_selected.clear();

      }
    }
    // Each selected feature is matched to the index by id and replaced by the index's instance,
    // which moves to the end of the list. Matched candidates are removed from posiblesItems, so
    // one indexed feature can replace only one selected entry. Selected features with no match
    // stay selected unless the list was cleared above.
    for (int w = 0; w < artmp.size(); w++)
    {

      Feature oton = (Feature) artmp.get(w);
      for (int j = 0; j < posiblesItems.size(); j++)
      {
        Feature pos = (Feature) posiblesItems.get(j);

        if (pos.getId().equals(oton.getId()))
        {

          unselectItems(oton, tabla);


          addFeature2Selection(pos, tabla);
          posiblesItems.remove(pos);
          break;

        }
      }
    }
    // updateActiva then swaps the active feature for its new instance or, when none is set, picks
    // the last entry.
    updateActiva(tabla);

    updateActionModeTitle(tabla);
  }
}
