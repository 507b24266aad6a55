/*
 * Shows table rows under column headers in a paged list and reruns the query in the background
 * whenever a column is sorted, searched or cleared. When sqlAsListView is set, each action maps a
 * header's field to a column expression by splitting it on commas and then on ' AS ' or
 * whitespace. The query goes out as QueryParams with a limit of 200, through a TableSyncTask run
 * by a ModeTask. Searches add parameters to the shared filter field, searchTerms decides whether
 * any search is active, and the last ModeTask is kept so loadData can cancel it first. loadContent
 * resets this state.
 */
package app.renranex;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PagedListScrollListener;

import app.bookmark2.ListItemAdapter;
import app.listeners.ModeTask;
import app.op.AsyncTask2;
import app.op.QueryParams;
import app.op.TableSyncTask;

import es.vellanor.ita.crtcyl.client.dao.Filter;
import es.vellanor.ita.crtcyl.client.dao.Order;
import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.frmdrd.util.DataUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AlphaTableFragment extends BaseFormFragment {
    public final static Log LOG = LogFactory.getLog(AlphaTableFragment.class);
    public final boolean sortable = true;

    public ListItemAdapter adapter;
    public final ArrayList<Object> items = new ArrayList<>();

    public ListView listView;
    public final ArrayList<Object> filteredItems = new ArrayList<>();
    /**
     * Keyed by column header text. clearSearch removes a header's key, and loadData and
     * filterColumn treat an empty map as no active search, reloading with defaultFilter.
     */
    public final HashMap<String, String> searchTerms = new HashMap<>();
    /**
     * Every sort icon that updateSortIcons has marked, kept so the others can be reset when
     * another column is sorted. A view is appended again each time its column is sorted.
     */
    public final ArrayList<ImageView> sortViews = new ArrayList<>();
    /**
     * Shared and mutable: filterByParameter adds column parameters to it and executeSorted sets
     * its sort order, so later queries keep earlier searches. loadContent replaces it with a fresh
     * one.
     */
    public Filter filter = new Filter();
    public final Filter defaultFilter = new Filter();
    public boolean searching = false;
    public boolean firstLoad = true;
    /**
     * Copied into every executeQuery call. loadData puts it back to 0 so a new search starts at
     * the first row.
     */
    public int offset = 0;
    public TextView loadingView;
    public LinearLayout headersLayout;
    /**
     * Last ModeTask started by executeSorted or loadData, kept so loadData can cancel it before
     * starting another.
     */
    public ModeTask task;

    @Override
    public final void loadContent() {
        // A new Filter drops both the column parameters and the sort order. The collections are
        // cleared in place since they are final.
        filter = new Filter();
        searching = false;
        firstLoad = true;
        offset = 0;
        if (searchTerms != null) {
            searchTerms.clear();
        }
        if (sortViews != null) {
            sortViews.clear();
        }
        if (filteredItems != null) {
            filteredItems.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.alpha_tableview, container, false);
        // Views
        listView = (ListView) ret.findViewById(R.id.list);
        headersLayout = (LinearLayout) ret.findViewById(R.id.alphatable_layout_headers);
        loadingView = (TextView) ret.findViewById(R.id.alphatable_layout_loading);
        // Adapter
        adapter = new ListItemAdapter(this, getActivity());
        listView.setAdapter(adapter);
        // listener de scroll de la tabla
        listView.setOnScrollListener(new PagedListScrollListener(this, 3));
        return ret;
    }

    // Marca la columna ordenada y quita el icono de orden del resto de columnas
    public static void updateSortIcons(AlphaTableFragment fragment, ImageView imageView, final DataField dataField, Drawable icon) {
        imageView.setImageDrawable(icon);
        // The tag carries the field name that the loop below compares against, so every view in
        // sortViews has a tag before it is read.
        imageView.setTag(dataField.getFieldName());

        ArrayList<ImageView> sortViews = fragment.sortViews;
        sortViews.add(imageView);
        for (int i = 0; i < sortViews.size(); i++) {

            // Case-insensitive match on the tag. Example: after sorting NOMBRE and then CODIGO,
            // the NOMBRE icon's tag differs from CODIGO, so it gets the no-order arrow, while the
            // CODIGO icon keeps the new one.
            if (!sortViews.get(i).getTag().toString().equalsIgnoreCase(dataField.getFieldName())) {
                sortViews.get(i).setImageDrawable(fragment.getActivity().getResources().getDrawable(R.drawable.order_arrow_noorder));
            }
        }
    }

    // Ordena por la columna indicada (2: ascendente, 3: descendente)
    public static void sortBy(AlphaTableFragment fragment, DataField dataField, int direction) {
        QueryParams queryParams = new QueryParams();
        ArrayList<Order> list = new ArrayList<>();
        Order order = new Order();
        // Any direction other than 2 or 3 leaves the order's ascending flag as a new Order has it.
        if (direction == 2) {
            order.setAscending(true);
        } else if (direction == 3) {
            order.setAscending(false);
        }
        // Each comma-separated part of sqlAsListView is an expression followed by an alias, after
        // 'AS' or after whitespace. The part sorted is the one whose alias equals the field name.
        // With no sqlAsListView, the field name is sorted directly.
        if (fragment.leftDrawer.currentTable.getSqlAsListView() != null) {
            if (fragment.leftDrawer.currentTable.getSqlAsListView().contains(",")) {
                String[] sqlArray = fragment.leftDrawer.currentTable.getSqlAsListView().split(",");
                for (int i = 0; i < sqlArray.length; i++) {
                    String sqlField;
                    // Example: for 'nombre AS NOM, cod CODIGO' and field CODIGO, the first part
                    // splits into NOMBRE and NOM and is skipped. The second splits on whitespace
                    // into COD and CODIGO, so the sort is by COD. Aliases are upper-cased and then
                    // compared with equals, so the field name must be upper case to match.
                    if (sqlArray[i].toUpperCase().matches("((.)*\\s(as|AS)\\s*(.)*,)|((.)*\\s(as|AS)\\s*(.)*)")) {
                        String[] symbolAs = sqlArray[i].toUpperCase().split(" AS ");
                        if (!symbolAs[1].trim().equals(dataField.getFieldName())) {
                            continue;
                        }
                        sqlField = symbolAs[0];
                    } else {
                        if (!sqlArray[i].toUpperCase().matches("((.)*\\s*(.)*)")) {
                            continue;
                        }
                        String[] symbolAs = sqlArray[i].trim().toUpperCase().split("\\s+");
                        if (!symbolAs[1].trim().equals(dataField.getFieldName())) {
                            continue;
                        }
                        sqlField = symbolAs[0];
                    }
                    fragment.executeSorted(queryParams, list, order, sqlField);
                }
            } else {
                // With a single column, its expression is sorted without comparing the alias to
                // dataField.
                String sqlField;
                if (fragment.leftDrawer.currentTable.getSqlAsListView().toUpperCase().matches("(.)*\\s(as|AS)\\s*(.)*")) {
                    sqlField = fragment.leftDrawer.currentTable.getSqlAsListView().toUpperCase().split(" AS ")[0];
                } else {
                    if (!fragment.leftDrawer.currentTable.getSqlAsListView().toString().matches("((.)*\\s*(.)*,)|((.)*\\s*(.)*)")) {
                        return;
                    }
                    sqlField = fragment.leftDrawer.currentTable.getSqlAsListView().toUpperCase().split("\\s+")[0];
                }
                fragment.executeSorted(queryParams, list, order, sqlField);
            }
        } else {
            fragment.executeSorted(queryParams, list, order, dataField.getFieldName());
        }
    }

    // Quita la búsqueda de una columna y restaura su cabecera
    public static void clearSearch(EditText searchText, ImageView searchIcon, TextView headerView, AlphaTableFragment fragment) {
        // loadData runs before the header's key is removed. With the key still present,
        // searchTerms is not empty, so loadData takes the removal path instead of resetting to
        // defaultFilter.
        fragment.loadData(searchText.getText().toString(), headerView.getText().toString(), true);
        fragment.searchTerms.remove(headerView.getText().toString());
        if (fragment.loadingView.getVisibility() == View.VISIBLE) {
            fragment.loadingView.setVisibility(View.GONE);
        }
        fragment.firstLoad = true;
        searchIcon.setVisibility(View.GONE);
        headerView.setTextColor(Color.WHITE);
        searchIcon.setImageDrawable(fragment.getActivity().getResources().getDrawable(R.drawable.search));
    }

    /**
     * The order is added to the caller's list, and that list becomes the sort order of the shared
     * filter, so the current column parameters stay applied. Unlike executeQuery, no offset is set
     * here. The new ModeTask is stored in task so loadData can cancel it.
     */
    public final void executeSorted(QueryParams queryParams, ArrayList<Order> list, Order order, String field) {
        order.setPropertyName(field);
        list.add(order);
        filter.setSortOrder(list);
        queryParams.filter = filter;
        queryParams.table = leftDrawer.currentTable;
        queryParams.limit = 200;
        AsyncTask2 task = new TableSyncTask(getActivity());
        task.input = queryParams;
        this.task = new ModeTask(AlphaTableFragment.this);
        this.task.execute(new AsyncTask2[]{task});
    }

    /**
     * Runs the given task pair with the current offset. loadData passes either the shared filter
     * or defaultFilter.
     */
    public final void executeQuery(QueryParams queryParams, TableSyncTask tableSyncTask, ModeTask tableTask, Filter filter) {
        queryParams.filter = filter;
        queryParams.table = leftDrawer.currentTable;
        queryParams.limit = 200;
        queryParams.offset = offset;
        tableSyncTask.input = queryParams;
        tableTask.execute(new AsyncTask2[]{tableSyncTask});
    }

    // Recarga los datos aplicando o quitando el filtro de una columna
    public final void loadData(String query, String field, boolean removed) {
        // Cancels the previous query before building a new task pair. On every path the new
        // ModeTask ends up in task, even when nothing was started.
        offset = 0;
        if (task != null) {
            task.cancel(true);
        }
        QueryParams queryParams = new QueryParams();
        TableSyncTask tableSyncTask = new TableSyncTask(getActivity());
        ModeTask tableTask = new ModeTask(AlphaTableFragment.this);

        if (leftDrawer.currentTable.getSqlAsListView() != null) {
            if (leftDrawer.currentTable.getSqlAsListView().contains(",")) {
                String[] sqlArray = leftDrawer.currentTable.getSqlAsListView().split(",");
                // The loop stops at the first column for which filterColumn returns true.
                for (int i = 0; i < sqlArray.length; i++) {
                    if (sqlArray[i].toUpperCase().matches("((.)*\\s(as|AS)\\s*(.)*,)|((.)*\\s(as|AS)\\s*(.)*)")) {
                        if (filterColumn(query, field, removed, queryParams, tableSyncTask, tableTask, sqlArray[i], " AS ")) {
                            break;
                        }
                    } else if (sqlArray[i].toUpperCase().matches("((.)*\\s*(.)*)")
                            && filterColumn(query, field, removed, queryParams, tableSyncTask, tableTask, sqlArray[i], "\\s+")) {
                        break;
                    }
                }
            } else {
                String separator;
                if (leftDrawer.currentTable.getSqlAsListView().toUpperCase().matches("(.)*\\s(as|AS)\\s*(.)*")) {
                    separator = " AS ";
                } else {
                    if (!leftDrawer.currentTable.getSqlAsListView().toString().matches("((.)*\\s*(.)*)")) {
                        task = tableTask;
                        return;
                    }
                    separator = "\\s+";
                }
                String[] selectedField = leftDrawer.currentTable.getSqlAsListView().toUpperCase().split(separator);

                // Not removed: filter only if the single column's alias matches the field,
                // ignoring case. Removed: drop its expression from the shared filter, then reload
                // with defaultFilter.
                if (!removed) {
                    if (selectedField[1].trim().equalsIgnoreCase(field.trim())) {
                        filterByParameter(query, queryParams, tableSyncTask, tableTask, selectedField[0]);
                    }
                } else {
                    if (filter.getParameters() != null) {
                        filter.getParameters().remove(selectedField[0]);
                    }
                    executeQuery(queryParams, tableSyncTask, tableTask, defaultFilter);
                }
            }
        } else {
            // Without sqlAsListView, the field itself is the filter key. Example: with searchTerms
            // {Nombre=NOMBRE} and field Nombre, the two match ignoring case, so Nombre gets the
            // typed prefix as its parameter.
            if (searchTerms.size() > 0) {
                if (filter.getParameters() != null && removed) {
                    if (filter.getParameters().containsKey(field)) {
                        filter.getParameters().remove(field);
                        executeQuery(queryParams, tableSyncTask, tableTask, filter);
                    }
                } else {
                    if (field.trim().equalsIgnoreCase(searchTerms.get(field))) {
                        filterByParameter(query, queryParams, tableSyncTask, tableTask, field);
                    }
                }
            } else {
                // With no search left at all, the filtered rows are dropped and the table reloads
                // with the default filter.
                filteredItems.clear();
                executeQuery(queryParams, tableSyncTask, tableTask, defaultFilter);
            }
        }
        task = tableTask;
    }

    // Aplica o quita el filtro de una columna de sqlAsListView; devuelve true si no hay que seguir con más columnas
    public final boolean filterColumn(String query, String field, boolean removed, QueryParams queryParams,
                                      TableSyncTask tableSyncTask, ModeTask tableTask, String column, String separator) {
        // Example: ' nombre AS NOM' with separator ' AS ' becomes NOMBRE and NOM, the expression
        // and its alias.
        String[] symbolAs = column.trim().toUpperCase().split(separator);
        if (searchTerms.size() > 0) {
            if (filter.getParameters() != null && removed) {
                // Removal compares the upper-cased alias with equals, so field must be upper case.
                // After a removal the method returns false, so the loop goes on to check later
                // columns.
                if (symbolAs[1].trim().equals(field) && filter.getParameters().containsKey(symbolAs[0])) {
                    String sqlField = symbolAs[0];
                    filter.getParameters().remove(sqlField);
                    executeQuery(queryParams, tableSyncTask, tableTask, filter);
                }
            } else if (symbolAs[1].trim().equalsIgnoreCase(searchTerms.get(field))) {
                filterByParameter(query, queryParams, tableSyncTask, tableTask, symbolAs[0]);
                return true;
            }
            return false;
        }
        // With no searches left, the first column reached reloads with defaultFilter and ends the
        // loop.
        executeQuery(queryParams, tableSyncTask, tableTask, defaultFilter);
        return true;
    }

    public final void filterByParameter(String query, QueryParams queryParams, TableSyncTask tableSyncTask, ModeTask tableTask, String fieldName) {
        // The value is the typed text followed by %, so 'mad' becomes 'mad%'.
        filter.setParameter(fieldName, query + "%");
        executeQuery(queryParams, tableSyncTask, tableTask, filter);
    }

    public final TextView createCell(ViewGroup parent, DataField dataField) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        TextView cell = (TextView) inflater.inflate(R.layout.aslist_list_item_textview, parent, false);
        String value = dataField.getFieldValue();
        // Fields starting with f_ (case-sensitive) or containing fecha (any case) are read as
        // seconds since the epoch. Example: '1500000000.7' is cut to 1500000000, and times 1000
        // gives the milliseconds for Date. If parsing fails, the error is logged and the raw value
        // is shown.
        if ((dataField.getFieldName().startsWith("f_") || dataField.getFieldName().toLowerCase().contains("fecha")) && value != null) {
            try {
                Date date = new Date(((long) Double.parseDouble(value)) * 1000L);
                value = DataUtils.DATE_FORMAT.format(date);
            } catch (Exception e) {
                String msg = "Error al formatear la fecha " + value;
                LOG.error(msg);
            }
        }
        cell.setText(DataUtils.nullFormat(value));
        return cell;
    }

}
