/*
 * Holds the configuration of one table as a mutable bean: identity and description, a definition
 * query, label and symbology expressions, permission and display flags, finisher and query names,
 * and a list of data source descriptors. Sources live in a list, and defaultSource is an index
 * into that list: getSource reads the entry at that index, and setSource replaces the whole list
 * with one descriptor. Apart from setSource, each setter only stores its argument, with no
 * validation. The list getters return the stored lists themselves, so callers share them with the
 * table. toString shows the name when one is set.
 */
package es.vellanor.ita.crtcyl.core.model;

import es.vellanor.ita.crtcyl.core.model.source.SourceDescriptor;
import es.vellanor.ita.crtcyl.core.model.style.ConditionalSymbology;

import java.util.ArrayList;
import java.util.List;

public class Table {
	
	protected String id;
	protected String name;

	protected String descripcion;

	protected String attributesClassName;

	protected String definitionQuery;


	/**
	 * Not initialised, so getEntities returns null until setEntities is called.
	 */
	protected List<Entity> entities;

	/**
	 * Index into sources that getSource reads; it starts at 0, the first entry, and must name an
	 * existing entry by the time getSource is called.
	 */
	protected int defaultSource = 0;

	/**
	 * Starts as an empty list, but setSources may replace it with any list, including null, which
	 * is why clearSources, getSource and setSource each check for null first.
	 */
	protected List<SourceDescriptor> sources = new ArrayList<SourceDescriptor>();


	protected String valuesFromList;
	
	private String labelExpression;
	private String labelPictureExpression;
	private String labelSecondaryExpression;
	private String labelSymbId;
	private String symbId;
	private String symbologyExpression;
	/**
	 * Like entities, left null until setSymbologies is called.
	 */
	private List<ConditionalSymbology> symbologies;
	
	/**
	 * Every flag from here down to connected starts true, so a new table permits and shows
	 * everything until a setter switches a flag off; zOrder starts at 0.
	 */
	protected boolean layerRemovable = true;
	protected boolean layerEditable = true;
	protected boolean editable = true;
	protected boolean deletable = true;
	protected boolean identifiable = true;
	protected boolean selectable = true;
	protected boolean searchable = true;
	protected boolean inspeccionable = true;
	protected boolean exportable = true;
	protected boolean canCreate = true;	
	protected boolean canCopy = true;// permite copiar la información a otra capa o layer
	protected boolean canPaste = true;// permite pegar la información a otra capa o layer
	
	protected boolean canSanitize = true;
	protected boolean canDeleteAll = true;	
	
	protected boolean showOnTOC = true;
	protected boolean connected = true;
	protected int zOrder;

	protected String createFinisher;
	protected String renraNexFinisher;
	protected String deleteFinisher;

	// Nombre de la parte de tiene query para obtener lista de entidades en
	// formato de lista
	protected String sqlAsListView;

	// Nombre de la parte de tiene query para obtener el contenido de una <entidad>
	protected String sqlIdentify;

	// indica que al crear registro se debe editar para recojar atributos
	private boolean editAfterCreation = false;

	protected String copyFinisher;
	
	/**
	 * Empties the current list in place rather than replacing it, so a list handed to setSources
	 * is emptied as well; with a null list nothing happens.
	 */
	public void clearSources() {
		if (sources != null) {
			sources.clear();
		}

	}

	public String getRenraNexFinisher() {
		return renraNexFinisher;
	}

	public String getAttributesClassName() {
		return attributesClassName;
	}

	public String getCopyFinisher() {
		return copyFinisher;
	}

	public String getCreateFinisher() {
		return createFinisher;
	}

	public int getDefaultSource() {
		return defaultSource;
	}
	
	public String getDefinitionQuery() {
		return definitionQuery;
	}

	public String getDeleteFinisher() {
		return deleteFinisher;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public List<Entity> getEntities() {
		return entities;
	}

	public String getId() {
		return id;
	}

	public String getLabelExpression() {
		return labelExpression;
	}

	public String getLabelPictureExpression() {
		return labelPictureExpression;
	}

	public String getLabelSecondaryExpression() {
		return labelSecondaryExpression;
	}

	public String getLabelSymbId() {
		return labelSymbId;
	}

	public String getName() {
		return name;
	}

	/**
	 * Devuelve su fuente por defecto
	 */
	public SourceDescriptor getSource() {
		// Returns null only when the list itself is null; on an empty list, or with defaultSource
		// outside 0..size-1, List.get throws IndexOutOfBoundsException. Example: with two sources
		// and defaultSource 1, the second descriptor is returned.
		SourceDescriptor toret = null;
		if (sources != null){
			toret=sources.get(defaultSource);
		}
		return toret;
	}

	/**
	 * Returns the stored list itself, so adding or removing through it changes this table's
	 * sources and what getSource sees.
	 */
	public List<SourceDescriptor> getSources() {
		return sources;
	}

	public String getSqlAsListView() {
		return sqlAsListView;
	}

	public String getSqlIdentify() {
		return sqlIdentify;
	}

	public String getSymbId() {
		return symbId;
	}

	public List<ConditionalSymbology> getSymbologies() {
		return symbologies;
	}

	public String getSymbologyExpression() {
		return symbologyExpression;
	}
	
	public String getValuesFromList() {
		return valuesFromList;
	}

	public int getZOrder() {
		return zOrder;
	}

	public boolean isCanCopy() {
		return canCopy;
	}

	public boolean isCanCreate() {
		return canCreate;
	}

	public boolean isCanDeleteAll() {
		return canDeleteAll;
	}

	public boolean isCanPaste() {
		return canPaste;
	}

	public boolean isCanSanitize() {
		return canSanitize;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isDeletable() {
		return deletable;
	}

	public boolean isEditAfterCreation() {
		return editAfterCreation;
	}

	public boolean isEditable() {
		return editable;
	}
	
	public boolean isExportable() {
		return exportable;
	}

	public boolean isIdentifiable() {
		return identifiable;
	}

	public boolean isInspeccionable() {
		return inspeccionable;
	}

	public boolean isLayerEditable() {
		return layerEditable;
	}

	public boolean isLayerRemovable() {
		return layerRemovable;
	}

	public boolean isSearchable() {
		return searchable;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public boolean isShowOnTOC() {
		return showOnTOC;
	}

	public void setRenraNexFinisher(String renraNexFinisher) {
		this.renraNexFinisher = renraNexFinisher;
	}

	public void setAttributesClassName(String attributesClassName) {
		this.attributesClassName = attributesClassName;
	}

	public void setCanCopy(boolean canCopy) {
		this.canCopy = canCopy;
	}

	public void setCanCreate(boolean canCreate) {
		this.canCreate = canCreate;
	}

	public void setCanDeleteAll(boolean canDeleteAll) {
		this.canDeleteAll = canDeleteAll;
	}

	public void setCanPaste(boolean canPaste) {
		this.canPaste = canPaste;
	}

	public void setCanSanitize(boolean canSanitize) {
		this.canSanitize = canSanitize;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public void setCopyFinisher(String copyFinisher) {
		this.copyFinisher = copyFinisher;
	}

	public void setCreateFinisher(String createFinisher) {
		this.createFinisher = createFinisher;
	}

	/**
	 * No bounds check here; an index past the end of sources only fails later, when getSource
	 * calls List.get.
	 */
	public void setDefaultSource(int defaultSource) {
		this.defaultSource = defaultSource;
	}

	public void setDefinitionQuery(String definitionQuery) {
		this.definitionQuery = definitionQuery;
	}

	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}

	public void setDeleteFinisher(String deleteFinisher) {
		this.deleteFinisher = deleteFinisher;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public void setEditAfterCreation(boolean editAfterCreation) {
		this.editAfterCreation = editAfterCreation;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setEntities(List<Entity> entities) {
		this.entities = entities;
	}

	public void setExportable(boolean exportable) {
		this.exportable = exportable;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIdentifiable(boolean identifiable) {
		this.identifiable = identifiable;
	}

	public void setInspeccionable(boolean inspeccionable) {
		this.inspeccionable = inspeccionable;
	}

	public void setLabelExpression(String labelExpression) {
		this.labelExpression = labelExpression;
	}

	public void setLabelPictureExpression(String labelPictureExpression) {
		this.labelPictureExpression = labelPictureExpression;
	}

	public void setLabelSecondaryExpression(String labelSecondaryExpression) {
		this.labelSecondaryExpression = labelSecondaryExpression;
	}

	public void setLabelSymbId(String labelSymbId) {
		this.labelSymbId = labelSymbId;
	}

	public void setLayerEditable(boolean layerEditable) {
		this.layerEditable = layerEditable;
	}

	public void setLayerRemovable(boolean layerRemovable) {
		this.layerRemovable = layerRemovable;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSearchable(boolean searchable) {
		this.searchable = searchable;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public void setShowOnTOC(boolean showOnTOC) {
		this.showOnTOC = showOnTOC;
	}

	/**
	 * Establece a su origen
	 * 
	 * @param source
	 */
	public void setSource(SourceDescriptor source) {
		// Replaces every existing source with the single given descriptor, which ends up at index
		// 0; defaultSource is left as it was, so getSource returns the new descriptor only while
		// defaultSource is 0. With a null list the call does nothing and the descriptor is not
		// stored.
		if (sources != null) {
			sources.clear();
			sources.add(source);
		}
	}

	/**
	 * Keeps the reference it is given, so later clearSources and setSource calls modify the
	 * caller's list.
	 */
	public void setSources(List<SourceDescriptor> sources) {
		this.sources = sources;
	}

	public void setSqlAsListView(String sqlAsListView) {
		this.sqlAsListView = sqlAsListView;
	}

	public void setSqlIdentify(String sqlIdentify) {
		this.sqlIdentify = sqlIdentify;
	}

	public void setSymbId(String symbId) {
		this.symbId = symbId;
	}
	
	public void setSymbologies(List<ConditionalSymbology> symbologies) {
		this.symbologies = symbologies;
	}

	public void setSymbologyExpression(String symbologyExpression) {
		this.symbologyExpression = symbologyExpression;
	}

	public void setValuesFromList(String valuesFromList) {
		this.valuesFromList = valuesFromList;
	}

	public void setZOrder(int zOrder) {
		this.zOrder = zOrder;
	}
	@Override
	public String toString() {
		// Falls back to Object's class-and-hash text when no name is set, so the result is never
		// null.
		String toretorno = super.toString();
		if (name != null) {
			toretorno = name;
		}
		return toretorno;
	}
}
