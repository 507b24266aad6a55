/*
 * Builds the rows of a table-of-contents drawer list: one row per table, then a final toolbar row.
 * A visible table row shows a symbology preview icon, the table name, an optional description and
 * a set of buttons shown or hidden by the table's flags. Each button gets a TableActionListener
 * carrying the table and an action code, so clicks come back through this adapter's controller.
 * Each getView call also starts a connection check over all tables, and rows of disconnected
 * tables are drawn in red. Tables not shown on the TOC get an empty, hidden row, so row positions
 * still line up with list indexes.
 */
package app.ops;

import app.imports.DialogActionListener;
import app.imports.LayerLongClickListener2;
import app.imports.TagToastListener;
import app.listeners.ModeTask;
import app.op.AsyncTask2;
import app.op.CheckTableConnectionTask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.vellanor.ita.crtcyl.client.map.style.LineStyle;
import es.vellanor.ita.crtcyl.client.map.style.MarkStyle;
import es.vellanor.ita.crtcyl.client.map.style.PolygonStyle;
import es.vellanor.ita.crtcyl.client.map.style.SymbologyFactory;
import es.vellanor.ita.crtcyl.client.map.style.SymbologyFactoryImpl;
import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtcyl.core.model.style.Style2D;
import es.vellanor.ita.crtcyl.core.model.style.Symbology;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.frmdrd.DefaultAlphaActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.layer.LayerDeleteTask;

import app.cache.ListCache;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class TocAdapter extends ArrayAdapter {
    public static final Log log = LogFactory.getLog(TocAdapter.class);
    public final DefaultAlphaActivity activity;
    /**
     * Draws polygon, line and mark previews onto the mutable placeholder bitmaps made in getView.
     */
    public final ListCache symbologyPainter;
    /**
     * getCount and getView read this list directly rather than the superclass's items.
     */
    public final List<Table> tables;
    /**
     * Holds the current table, context, activity and saveToc; TableActionListener and
     * TocButtonListener reach it through this field.
     */
    public final LayerDeleteTask controller;
    public final SymbologyFactory symbologyFactory;

    public TocAdapter(DefaultAlphaActivity activity, LayerDeleteTask controller, ArrayList<Table> list,
            SymbologyFactoryImpl symFactory) {
        super(activity, R.layout.toc_drawer_list_otheritem, list);
        this.activity = activity;
        this.tables = list;
        this.controller = controller;
        this.symbologyFactory = symFactory;
        this.symbologyPainter = new ListCache(activity, 5, 0);
    }

    // One extra row for the toolbar with the add/save/load buttons
    @Override
    public final int getCount() {
        // A null list still gives one row, the toolbar. With 3 tables the count is 4, and position
        // 3 is the toolbar.
        List list = this.tables;
        return 1 + (list != null ? list.size() : 0);
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        List<Table> tables;
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");
        // Check the connection state of the tables in the background
        // Mode 23 keeps no result: the task marks each table as connected or not.
        ModeTask modeTask = new ModeTask(this, 23);
        // A new check runs on every getView call and covers the whole table list, not just the row
        // being built.
        CheckTableConnectionTask task = new CheckTableConnectionTask(this.activity);
        tables = this.tables;
        task.input = tables;
        modeTask.execute(new AsyncTask2[]{task});

        View toolbarView = null;
        // A position equal to the table count is the extra toolbar row added in getCount.
        if (position == tables.size()) {
            toolbarView = inflater.inflate(R.layout.toc_drawer_add_layer, viewGroup, false);
            ImageView addButton = (ImageView) toolbarView.findViewById(R.id.toc_additem_addbutton);
            // In TocButtonListener action 0 does nothing when clicked; only the save button, with
            // action 1, calls the controller.
            addButton.setOnClickListener(new TocButtonListener(this, 0));
            addButton.setOnLongClickListener(new TagToastListener());
            addButton.setVisibility(LinearLayout.VISIBLE);
            // The later call wins, so the add button ends up hidden.
            addButton.setVisibility(LinearLayout.GONE);

            ImageView saveButton = (ImageView) toolbarView.findViewById(R.id.toc_saveTOCitem_savebutton);
            saveButton.setOnLongClickListener(new TagToastListener());
            saveButton.setOnClickListener(new TocButtonListener(this, 1));
            saveButton.setVisibility(LinearLayout.VISIBLE);
            // Of the three toolbar buttons, only save ends up visible.
            saveButton.setVisibility(LinearLayout.VISIBLE);

            ImageView loadButton = (ImageView) toolbarView.findViewById(R.id.toc_loadProjecitem_loadbutton);
            // The load button gets only the long-press toast, no click listener, and ends up
            // hidden.
            loadButton.setOnLongClickListener(new TagToastListener());
            loadButton.setVisibility(LinearLayout.VISIBLE);
            loadButton.setVisibility(LinearLayout.GONE);
            return toolbarView;
        }

        Table table = (Table) tables.get(position);
        // Only tables flagged for the TOC get a full row; the rest fall through to the hidden
        // placeholder at the end.
        if (table.isShowOnTOC()) {
            if (inflater != null && viewGroup != null) {
                View itemView = inflater.inflate(R.layout.alphatoc_drawer_list_item, viewGroup, false);
                ImageView icon = (ImageView) itemView.findViewById(R.id.alphatoc_item_icon);
                LinearLayout titleLayout = (LinearLayout) itemView.findViewById(R.id.alphatoc_item_layout_row1);
                GridLayout actionsLayout = (GridLayout) itemView.findViewById(R.id.alphatoc_item_layout_row2);
                LinearLayout labelLayout = (LinearLayout) itemView.findViewById(R.id.alphatoc_item_tablename_layout);
                TextView tv = (TextView) itemView.findViewById(R.id.alphatoc_item_tablename);
                TextView descTv = (TextView) itemView.findViewById(R.id.alphatoc_item_tableinfo);
                ImageView exportBtn = (ImageView) itemView.findViewById(R.id.alphatoc_item_tableshare);
                ImageView importBtn = (ImageView) itemView.findViewById(R.id.alphatoc_item_tableimport);
                ImageView emptyBtn = (ImageView) itemView.findViewById(R.id.alphatoc_item_tablerecycle);
                ImageView deleteBtn = (ImageView) itemView.findViewById(R.id.alphatoc_item_tabledelete);
                ImageView filterBtn = (ImageView) itemView.findViewById(R.id.alphatoc_item_tablefilter);
                ImageView moveUp = (ImageView) itemView.findViewById(R.id.alphatoc_item_upentity);
                ImageView moveDown = (ImageView) itemView.findViewById(R.id.alphatoc_item_downentity);
                ImageView expand = (ImageView) itemView.findViewById(R.id.alphatoc_item_tableexpand);

                // Both the name and the description turn red for a table marked as not connected.
                if (!table.isConnected()) {
                    tv.setTextColor(Color.RED);
                    descTv.setTextColor(Color.RED);
                }

                Bitmap iconBitmap = null;

                // Draw the symbology preview icon for the table's style
                if (table.getSymbId() != null) {
                    // The icon needs a symbology id, a factory, a symbology found for that id and
                    // a matching style. If any of these is missing, or the style is none of the
                    // three kinds, iconBitmap stays null and the icon is hidden below.
                    if (this.symbologyFactory != null) {
                        Symbology sym = this.symbologyFactory.getSymbology(table.getSymbId());
                        if (sym != null) {
                            // The style is looked up by the symbology's own id, not by the table's
                            // symbology id.
                            Style2D style = this.symbologyFactory.getStyle(sym.getId());
                            if (style instanceof PolygonStyle) {
                                PolygonStyle ps = (PolygonStyle) style;
                                // decodeResource returns an immutable bitmap, so it is copied into
                                // a mutable ARGB_8888 bitmap that the painter can draw on.
                                iconBitmap = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.ic_symbology_placeholder)
                                        .copy(Bitmap.Config.ARGB_8888, true);
                                this.symbologyPainter.drawPolygon(iconBitmap, ps);
                            } else if (style instanceof LineStyle) {
                                LineStyle ls = (LineStyle) style;
                                iconBitmap = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.ic_symbology_placeholder)
                                        .copy(Bitmap.Config.ARGB_8888, true);
                                this.symbologyPainter.drawLine(iconBitmap, ls);
                            } else if (style instanceof MarkStyle) {
                                MarkStyle markStyle = (MarkStyle) style;
                                // Marks use a stored image file when one exists at the path built
                                // from the URL with "symbol". Otherwise the mark is drawn on the
                                // placeholder, as for the other style kinds.
                                String imgUrl = markStyle.getImageURL();
                                if (imgUrl != null) {
                                    String path = FileUtils2.buildFilePath(imgUrl, "symbol");
                                    File f = new File(path);
                                    if (f.exists()) {
                                        iconBitmap = BitmapFactory.decodeFile(path);
                                    } else {
                                        iconBitmap = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.ic_symbology_placeholder)
                                                .copy(Bitmap.Config.ARGB_8888, true);
                                        this.symbologyPainter.drawMark(iconBitmap, markStyle);
                                    }
                                } else {
                                    iconBitmap = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.ic_symbology_placeholder)
                                            .copy(Bitmap.Config.ARGB_8888, true);
                                    this.symbologyPainter.drawMark(iconBitmap, markStyle);
                                }
                            }
                        }
                    }
                }

                if (iconBitmap != null) {
                    icon.setImageBitmap(iconBitmap);
                    icon.setVisibility(LinearLayout.VISIBLE);
                } else {
                    icon.setVisibility(LinearLayout.GONE);
                }

                tv.setText(table.getName());
                // Only a null description hides the line; an empty string still shows it.
                if (table.getDescripcion() != null) {
                    descTv.setText(table.getDescripcion());
                    descTv.setVisibility(LinearLayout.VISIBLE);
                } else {
                    descTv.setVisibility(LinearLayout.GONE);
                }

                // Highlight the currently selected table
                Table currentTable = this.controller.currentTable;
                // With no current table, the row keeps the layout's default background and
                // typeface. Ids are compared ignoring case, so "A1" and "a1" both count as a
                // match.
                if (currentTable != null) {
                    if (currentTable.getId().equalsIgnoreCase(table.getId())) {
                        labelLayout.setBackgroundColor(this.activity.getResources().getColor(android.R.color.holo_blue_dark));
                        tv.setTypeface(null, Typeface.BOLD);
                    } else {
                        labelLayout.setBackgroundColor(this.activity.getResources().getColor(android.R.color.black));
                        tv.setTypeface(null, Typeface.NORMAL);
                    }
                }

                // The filter icon switches to its active form only for a query with non-blank
                // text; for example, "  " trims to "" and keeps the default icon.
                if (table.isSearchable()) {
                    filterBtn.setVisibility(LinearLayout.VISIBLE);
                    if (table.getDefinitionQuery() != null && !"".equalsIgnoreCase(table.getDefinitionQuery().trim())) {
                        filterBtn.setImageResource(R.drawable.ic_action_filter_active);
                    }
                } else {
                    filterBtn.setVisibility(LinearLayout.GONE);
                }

                // Each flag controls one button: exportable shows share, editable shows import,
                // canDeleteAll shows recycle, and layerRemovable shows delete.
                if (table.isExportable()) exportBtn.setVisibility(LinearLayout.VISIBLE);
                else exportBtn.setVisibility(LinearLayout.GONE);
                if (table.isEditable()) importBtn.setVisibility(LinearLayout.VISIBLE);
                else importBtn.setVisibility(LinearLayout.GONE);
                if (table.isCanDeleteAll()) emptyBtn.setVisibility(LinearLayout.VISIBLE);
                else emptyBtn.setVisibility(LinearLayout.GONE);
                if (table.isLayerRemovable()) deleteBtn.setVisibility(LinearLayout.VISIBLE);
                else deleteBtn.setVisibility(LinearLayout.GONE);
                // Expand, up and down are always shown; TableActionListener ignores a move past
                // either end of the list.
                expand.setVisibility(LinearLayout.VISIBLE);
                moveUp.setVisibility(LinearLayout.VISIBLE);
                moveDown.setVisibility(LinearLayout.VISIBLE);

                // These codes must match the switch in TableActionListener: 4 select, 5 filter, 6
                // share, 7 import, 8 empty, 0 remove, 1 up, 2 down and 3 symbology.
                titleLayout.setOnClickListener(new TableActionListener(this, table, 4));
                titleLayout.setOnLongClickListener(new LayerLongClickListener2(this, table, 3));
                expand.setOnClickListener(new DialogActionListener(this, expand, actionsLayout, 10));
                filterBtn.setOnClickListener(new TableActionListener(this, table, 5));
                filterBtn.setOnLongClickListener(new TagToastListener());
                exportBtn.setOnClickListener(new TableActionListener(this, table, 6));
                exportBtn.setOnLongClickListener(new TagToastListener());
                importBtn.setOnClickListener(new TableActionListener(this, table, 7));
                importBtn.setOnLongClickListener(new TagToastListener());
                emptyBtn.setOnClickListener(new TableActionListener(this, table, 8));
                emptyBtn.setOnLongClickListener(new TagToastListener());
                deleteBtn.setOnClickListener(new TableActionListener(this, table, 0));
                deleteBtn.setOnLongClickListener(new TagToastListener());
                moveUp.setOnClickListener(new TableActionListener(this, table, 1));
                moveUp.setOnLongClickListener(new TagToastListener());
                moveDown.setOnClickListener(new TableActionListener(this, table, 2));
                moveDown.setOnLongClickListener(new TagToastListener());
                // Clicking the icon opens the symbology dialog (code 3), the same code the title's
                // long-click listener is built with.
                icon.setOnClickListener(new TableActionListener(this, table, 3));

                return itemView;
            }
            return null;
        }

        // Tables hidden from the TOC get an empty, invisible row
        LinearLayout ll = new LinearLayout(this.activity);
        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setSelected(false);
        ll.setEnabled(false);
        ll.setVisibility(LinearLayout.GONE);
        return ll;
    }
}
