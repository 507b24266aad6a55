/*
 * Holds the parts of a SQL SELECT and assembles them in getQuery. The WHERE, GROUP BY and ORDER BY
 * getters return whole clauses with their leading keyword, or a neutral value when unset. fields
 * defaults to every column.
 */
package es.vellanor.ita.crtdrd.client.dao.source;

import es.vellanor.ita.crtcyl.client.dao.source.SpatiaLiteServiceDescriptor;

import org.apache.commons.lang.StringUtils;

public class SpatiaLiteQueryServiceDescriptor
        extends SpatiaLiteServiceDescriptor {

    String primaryKey;
    String fields = "*";
    String from;
    String groupBy;
    String orderBy;
    String indexTable;
    String where;

    public SpatiaLiteQueryServiceDescriptor() {

    }

    public SpatiaLiteQueryServiceDescriptor(String url) {
        super(url);
    }

    public String getFields() {
        return fields;
    }

    public String getFrom() {
        return from;
    }

    public String getGroupBy() {
        return StringUtils.isNotEmpty(groupBy) ? " GROUP BY " + groupBy : "";
    }

    @Override
    public String getIndexTable() {
        return indexTable;
    }

    public String getOrderBy() {
        return StringUtils.isNotEmpty(orderBy) ? " ORDER BY " + orderBy : "";
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    /**
     * Example: fields "*", from "t", where unset and orderBy "id" give "SELECT * FROM t WHERE 1=1
     * ORDER BY id". from is not checked, so an unset from is concatenated as the text "null".
     */
    public String getQuery() {
        return "SELECT " + fields + " FROM " + from
                + getWhere()
                + getGroupBy()
                + getOrderBy();
    }

    public String getWhere() {
        // An empty or null where gives an always-true condition rather than an empty string, so
        // the built query always has a WHERE clause.
        return StringUtils.isNotEmpty(where) ? " WHERE " + where : " WHERE 1=1 ";
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setGroupBy(String groupBy) {
        this.groupBy = groupBy;
    }

    @Override
    public void setIndexTable(String indexTable) {
        this.indexTable = indexTable;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setWhere(String where) {
        this.where = where;
    }
}
