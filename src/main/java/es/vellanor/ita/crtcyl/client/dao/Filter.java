/*
 * Holds the search criteria passed to the DAO methods: a filter type, whether parameters combine
 * with AND or OR, an optional negation, which data to fetch, named parameters and a sort order.
 * Defaults are relational, AND, fetch all and not negated. The parameter map and the sort order
 * start as null, and setParameter or setParameterList create the map the first time either is
 * called.
 */
package es.vellanor.ita.crtcyl.client.dao;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Filter conteniendo los filtros de busqueda a aplicar
 * 
 * <p>
 */
public class Filter implements Serializable {

	private static final long serialVersionUID = -592218221654163161L;

	public final static int FLT_TYPE_RELATIONAL = 1;
	public final static int FLT_TYPE_NAVIGATION = 2;
	public final static int FLT_TYPE_SPATIAL = 3;
	

	public final static int FETCH_ATTRIB_DATA = 1;
	public final static int FETCH_SPATIAL_DATA = 2;
	public final static int FETCH_ALL = 3;

	public static final int REL_TYPE_AND = 1;
	public static final int REL_TYPE_OR = 2;

	protected boolean linkModels = true;
	
	protected int filterType = FLT_TYPE_RELATIONAL;
	protected int expressionType = REL_TYPE_AND;
	protected int fetchingMode = FETCH_ALL;

	protected boolean notExpression = false;
	/** variables o parametros de consulta */
	protected HashMap<String, Object> parameters;
	protected List<Order> sortOrder;

	/**
	 * The map is emptied before the reference is dropped, so any caller still holding it from
	 * getParameters also sees it empty. Type, expression, fetch mode and negation keep their
	 * values.
	 */
	public void clear() {
		this.sortOrder = null;

		if (parameters != null) {
			parameters.clear();

		}
		parameters = null;
	}

	public int getExpressionType() {
		return expressionType;
	}

	public int getFetchingMode() {
		return this.fetchingMode;
	}

	public int getFilterType() {
		return this.filterType;
	}

	public String getName() {
		return "";
	};

	/**
	 * @return the parameters
	 */
	public HashMap<String, Object> getParameters() {
		// Returns the live map, not a copy, and it is null until a parameter is set or after
		// clear.
		return parameters;
	}

	/**
	 * @return the sortOrder
	 */
	public List<Order> getSortOrder() {
		return sortOrder;
	}

	public boolean isNotExpression() {
		return notExpression;
	}

	public void setExpressionType(int expType) {
		this.expressionType = expType;

	}

	public void setFetchingMode(int mode) {
		this.fetchingMode = mode;
	}

	public void setFilterType(int type) {
		this.filterType = type;

	}

	public void setNotExpression(boolean notExp) {
		notExpression = notExp;
	}

	/**
	 * A repeated name replaces the earlier value. Returning this lets calls chain, as in new
	 * Filter().setParameter("a", 1).setParameter("b", 2).
	 */
	public Filter setParameter(String name, Object value) {
		if (parameters == null) {
			parameters = new HashMap();
		}
		this.parameters.put(name, value);
		return this;
	}

	/**
	 * The whole collection is stored as one value under the name, replacing anything already
	 * there.
	 */
	public Filter setParameterList(String name, Collection<Object> values) {
		if (parameters == null) {
			parameters = new HashMap();
		}
		this.parameters.put(name, values);
		return this;
	}

	/**
	 * @param parameters
	 *            the parameters to set
	 */
	public void setParameters(HashMap<String, Object> parameters) {
		// The given map itself is kept, so later setParameter calls write into it; passing null
		// makes the next setter create a fresh map.
		this.parameters = parameters;
	}

	/**
	 * @param orders
	 *            the sortOrder to set
	 */
	public void setSortOrder(List<Order> orders) {
		this.sortOrder = orders;
	}

	public Filter toFilter() {
		return this;
	}
}
