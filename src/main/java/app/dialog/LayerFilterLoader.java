/*
 * Loads a layer's features into an EntityListDialog in pages of 20, with per-column text filters
 * and sort orders kept on one shared Filter. loadPage runs a ListSearchTask through
 * EntityLoadTask. onLoadResult then updates the dialog, builds the column headers once from the
 * first feature's fields, and replays a load if any were requested while busy. hasMore means
 * "restart at the first page": filter and order changes set it, and each result clears it so later
 * loads append. resolveColumnName maps a displayed column name to a real column from the layer's
 * list-view SQL. When no column matches, filtering and ordering do nothing.
 */
package app.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.vellanor.ita.crtcyl.client.dao.Filter;
import es.vellanor.ita.crtcyl.client.dao.Order;
import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.EntityData;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.frmdrd.util.DataUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import app.imports.DialogActionListener;
import app.base.FileEntry;
import app.geo.tree.ClickHandler;
import app.listeners.MapActivity;
import app.op.AsyncTask2;
import app.op.QueryParams;
import app.task2.FeatureCountTask;
import app.task2.ListSearchTask;

public final class LayerFilterLoader extends FileEntry {

  public static final Log LOG = LogFactory.getLog(LayerFilterLoader.class);

  /**
   * Tamaño del lote de líneas.
   */
  private static final int PAGE_SIZE = 20;

  /**
   * Matches one select-list item. The column is a quoted name (group 4) or a bare word (group 5),
   * optionally followed by an alias, with or without AS, either quoted (group 12) or bare (group
   * 13). Example: nom AS "Full Name" gives column nom and alias Full Name.
   */
  public static final Pattern COLUMN_PATTERN =
      Pattern.compile("^(\\s*((\"([\\w\\s]*)\")|(\\w+))\\s*)"
          + "((\\s+(as|AS)\\s+)?(\\s*((\"([\\w\\s]*)\")|(\\w+))\\s*))?$");

  /**
   * Número de líneas mínimo
   */
  public Integer minRows;
  /**
   * Número de líneas máximo
   */
  public Integer maxRows;
  /**
   * Its size is the offset of the next appended page.
   */
  public final List rows;

  /**
   * Counts loadPage calls made while a load was running. loadPage resets it to 0 when it starts a
   * load, and any positive count makes onLoadResult start exactly one more load.
   */
  public int pendingReloads;
  public final Layer layer;

  /**
   * While true, loadPage only counts requests; onLoadResult clears it.
   */
  public boolean loading = false;

  /**
   * Si la siguiente carga empieza desde la primera página
   */
  public boolean hasMore = true;

  /**
   * Shared by the count and page queries. Text filters accumulate on it across calls, while each
   * applyOrder call replaces the sort order.
   */
  public final Filter filter;

  public final MapActivity activity;

  public LayerFilterLoader(Layer layer,
                           ArrayList rows, EntityView squashLayerView,
                           MapActivity activity) {
    super(squashLayerView);
    this.layer = layer;
    this.rows = rows;
    this.activity = activity;
    this.filter = new Filter();
    this.pendingReloads = 0;

    // With hasMore initially true, this always starts a load at offset 0.
    loadMoreIfNeeded();
  }

  /**
   * Counts features matching the same filter and layer, using a FeatureCountTask run through
   * EntityLoadTask.
   */
  public static void runCount(LayerFilterLoader argLoader) {
    QueryParams input = new QueryParams();
    input.filter = argLoader.filter;
    input.table = argLoader.layer;
    AsyncTask2 countTask = new FeatureCountTask(argLoader.activity);
    countTask.input = input;
    EntityLoadTask task = new EntityLoadTask(argLoader);
    task.execute(new AsyncTask2[]{countTask});
  }

  public static void onLoadResult(LayerFilterLoader argLoader,
                                  boolean argNoData) {
    argLoader.loading = false;
    // Read before it is cleared below: true means this result replaces the list from the first
    // page.
    boolean fromFirstPage = argLoader.hasMore;
    EntityListDialog currentDialog = (EntityListDialog) argLoader.view;
    View listview = currentDialog.listView;
    if (argNoData) {
      // No data on a first-page load hides the list and shows the "no data" text. An empty later
      // page leaves the rows already shown in place.
      if (fromFirstPage) {
        listview.setVisibility(View.GONE);
        TextView noDataView = currentDialog.loadingLayout;
        noDataView.setVisibility(View.VISIBLE);
        noDataView.setText(currentDialog.context.getString(R.string.nodata));
      }
    } else {
      listview.setVisibility(View.VISIBLE);
      if (fromFirstPage) {
        FeatureListAdapter xxnuloo = currentDialog.adapter;
        int i3 = 0;
        // Clears the adapter's first 20 cached row views when the list restarts, so no stale row
        // is reused; viewCache must hold at least 20 entries.
        while (i3 < 20) {
          xxnuloo.viewCache[i3] = null;
          i3++;
        }
      }
      List<?> whokeysUtils = currentDialog.entities;
      // Headers come only from the first feature's data fields, and only while headerLayout is
      // empty, so later pages do not rebuild them.
      if (whokeysUtils.size() > 0) {
        Feature entity = (Feature) whokeysUtils.get(0);
        EntityData arraypathentity = entity.getData();
        if (arraypathentity != null) {
          LinearLayout viewGroup = currentDialog.headerLayout;
          if (viewGroup.getChildCount() <= 0) {
            viewGroup.removeAllViews();
            ArrayList mutabletreesV2 = currentDialog.items;
            mutabletreesV2.clear();

            DataField[] activeForSd = arraypathentity.getDataFields();
            int j = 0;
            if (activeForSd != null) {
              int length = activeForSd.length;
              int i = 0;
              while (i < length) {
                DataField dataFieldWk = activeForSd[i];
                if (dataFieldWk != null) {
                  View mView =
                      LayoutInflater
                          .from(currentDialog.getContext())
                          .inflate(
                              R.layout.aslist_list_item_header,
                              viewGroup, false);
                  LinearLayout linearBigLayout =
                      mView.findViewById(R.id.aslistitem_header_name_layout);
                  TextView textView = mView.findViewById(R.id.aslistitem_header_textview);
                  LinearLayout linearSmallLayout =
                      mView.findViewById(R.id.aslistitem_header_nofilter_layout);
                  LinearLayout linearFilterLayout =
                      mView.findViewById(R.id.aslistitem_header_filter_layout);
                  EditText editText = mView.findViewById(R.id.aslistitem_header_filter_text);
                  ImageView imageViewFilterSearch =
                      mView.findViewById(R.id.aslistitem_header_filter_search);
                  ImageView imageViewFilterOrder =
                      mView.findViewById(R.id.aslistitem_header_filter_order);

                  textView.setText(DataUtils.nullFormat(dataFieldWk.getFieldName()));
                  // Each header wires its name area, search icon and order icon to handlers with
                  // action codes 3, 4 and 6, and watches its filter text field.
                  linearBigLayout.setOnClickListener(new ClickHandler(currentDialog, dataFieldWk,
                      linearFilterLayout,
                      linearSmallLayout, 3));
                  imageViewFilterSearch.setOnClickListener(
                      new ClickHandler(currentDialog, editText, textView,
                          imageViewFilterSearch, 4));
                  imageViewFilterOrder.setOnClickListener(
                      new DialogActionListener(currentDialog, imageViewFilterOrder, dataFieldWk,
                          6));
                  editText.addTextChangedListener(
                      new SearchTextWatcher(currentDialog, editText,
                          imageViewFilterSearch, textView, 0));

                  viewGroup.addView(mView);
                  mutabletreesV2.add(mView);
                  j++;
                  // Headers stop at 150 fields; after the 150th, an empty text view is appended
                  // and the remaining fields are skipped.
                  if (j >= 150) {
                    TextView text0 = (TextView) LayoutInflater
                            .from(currentDialog.getContext())
                            .inflate(
                                    R.layout.aslist_list_item_textview,
                                    viewGroup, false);
                    text0.setText("");
                    viewGroup.addView(text0);
                    break;
                  }
                }
                i++;
              }
              viewGroup.setVisibility(View.VISIBLE);
            }
          }
        }
      }
      currentDialog.adapter.notifyDataSetChanged();
    }
    // After any result, the next loadPage appends at rows.size(). A pending request sets hasMore
    // again, so the replayed load always restarts at offset 0.
    argLoader.hasMore = false;
    ((EntityListDialog) argLoader.view).loadingLayout.setVisibility(View.GONE);
    if (argLoader.pendingReloads > 0) {
      argLoader.hasMore = true;
      argLoader.loadPage();
    }
    return;
  }

  /**
   * @return No null si funciona el filtro
   */
  public String resolveColumnName(String argColumn) {
    // Without list-view SQL, the argument is returned unchanged. Otherwise each comma-separated
    // item is parsed and the argument is compared case-insensitively with its alias, or with the
    // column when there is no alias. Example: for "nom AS nombre, id", "NOMBRE" gives nom, "id"
    // gives id and "x" gives null.
    Table tbltListView = this.layer;
    String colname = argColumn;
    String archKoloDefuco = argColumn;
    if (tbltListView.getSqlAsListView() != null) {
      String inuwhkfield = tbltListView.getSqlAsListView();
      ArrayList<ColumnAlias> th = new ArrayList<ColumnAlias>();
      if (inuwhkfield != null && !inuwhkfield.isEmpty()) {
        for (String field : tbltListView.getSqlAsListView().split(",")) {
          Matcher matcher = COLUMN_PATTERN.matcher(field);
          String column = null;
          String aliasw = null;
          if (matcher.find()) {
            int n = matcher.group(4) != null ? 4 : 5;
            column = matcher.group(n);
            int m = matcher.group(12) != null ? 12 : 13;
            aliasw = matcher.group(m);
            th.add(new ColumnAlias(column, aliasw));
          } else {
            String mfuck = "Exprexión de columna no reconocida. " + field;
            LOG.error(mfuck);
          }
        }
      }
      // Once SQL exists the default becomes null, and only a matching alias or column sets a name.
      colname = null;
      for (ColumnAlias key : th) {
        String colNam = key.column;
        String colAP = key.alias;
        if (colAP == null || colAP.isEmpty()) {
          colAP = colNam;
        }
        if (colAP.equalsIgnoreCase(archKoloDefuco)) {
          colname = colNam;
          break;
        }
      }
    }
    return colname;
  }

  public void loadPage() {
    if (!this.loading) {
      this.pendingReloads = 0;
      QueryParams params = new QueryParams();
      params.filter = this.filter;
      params.table = this.layer;
      params.limit = PAGE_SIZE;
      // Example: with 40 rows loaded and hasMore false, the offset is 40, which fetches rows 40 to
      // 59.
      params.offset = this.hasMore ? 0 : this.rows.size();
      EntityLoadTask loadTask = new EntityLoadTask(this, null);
      AsyncTask2 searchTask = new ListSearchTask(this.activity);
      searchTask.input = params;
      loadTask.execute(new AsyncTask2[]{searchTask});
    } else {
      // A call made while busy is only counted and replayed when the current result arrives.
      this.pendingReloads++;
    }

  }

  /**
   * @param value       valor del filtro
   * @param elfildOrign columna mostrada
   * @param rm          si se quita el filtro de la columna
   */
  public void applyTextFilter(String value, String elfildOrign, boolean rm) {
    // An unresolved column leaves the filter untouched and triggers no reload.
    String realField = this.resolveColumnName(elfildOrign);

    if (realField != null) {
      this.hasMore = true;
      Filter filter = this.filter;
      // With rm, the column's parameter is removed; otherwise the value becomes a prefix pattern,
      // so "Val" is stored as "Val%".
      if (filter.getParameters() != null && rm) {
        filter.getParameters().remove(realField);
      } else {
        filter.setParameter(realField, value + "%");
      }
      this.loadPage();
    }
  }

  /**
   * Ordena por la columna: 2 ascendente, 3 descendente.
   *
   * @param argTkField
   */
  public void applyOrder(DataField argTkField, int elSwai) {
    String squareFoot = argTkField.getFieldName();
    String fieldName = this.resolveColumnName(squareFoot);
    if (fieldName != null) {
      this.hasMore = true;
      Order order = new Order();
      int stahpkwue = elSwai;
      // Mode 2 sorts ascending and 3 descending; any other value leaves the Order's default
      // direction. The new single-entry list replaces any earlier sort.
      if (stahpkwue == 2) {
        order.setAscending(true);
      } else if (stahpkwue == 3) {
        order.setAscending(false);
      }
      ArrayList<Order> orders = new ArrayList<Order>();
      order.setPropertyName(fieldName);
      orders.add(order);
      this.filter.setSortOrder(orders);
      this.loadPage();
    }
  }

  /**
   * Comprobar si necesita mas cargas de nuevos datos segun el tamano minimo de resultado.
   */
  public void loadMoreIfNeeded() {
    // Does nothing while a load runs, and always loads when restarting from the first page.
    // Otherwise it stops once rows reach maxRows, or minRows when maxRows is null, and keeps
    // loading when neither is set. Example: maxRows 60 with 40 rows loads another page; with 60
    // rows it stops.
    if (!this.loading) {
      boolean fen = false;
      if (!this.hasMore) {
        if (maxRows != null) {
          fen = this.rows.size() >= this.maxRows;
        } else {
          if (this.minRows != null) {
            fen = this.rows.size() >= this.minRows;
          }
        }

      }
      if (!fen) {
        this.loadPage();
      }
    }
  }

}
