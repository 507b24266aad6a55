/*
 * Backs three different lists with one ArrayAdapter, choosing row layout and binding by a mode
 * fixed in the constructor: bookmark rows for BookmarkListDialog, entity rows with symbology icons
 * for AlphaListFragment, and multi-column rows for AlphaTableFragment. Each constructor gives
 * ArrayAdapter the source's own list, and getView reads items straight from that same field, so
 * adapter and source share one list. The source is kept under the listener type all three share
 * and cast back per mode. Table mode also builds the fragment's header row, on the first bind that
 * finds the header layout empty.
 */
package app.bookmark2;

import app.dialog.SearchTextWatcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.geo.tree.ClickHandler;

import app.renranex.AlphaRowHolder;
import app.renranex.AlphaListFragment;
import app.renranex.AlphaTableFragment;
import app.renranex.HeaderHolder;

import app.model.FeatureRecord;

import es.vellanor.ita.crtcyl.client.map.style.LineStyle;
import es.vellanor.ita.crtcyl.client.map.style.MarkStyle;
import es.vellanor.ita.crtcyl.client.map.style.PolygonStyle;
import es.vellanor.ita.crtcyl.core.model.AbstractModelo;
import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.Entity;
import es.vellanor.ita.crtcyl.core.model.EntityData;
import es.vellanor.ita.crtcyl.core.model.style.Style2D;
import es.vellanor.ita.crtcyl.core.model.style.Symbology;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.frmdrd.util.DataUtils;

import java.io.File;

import app.imports.DialogActionListener;

public final class ListItemAdapter extends ArrayAdapter {
    // 0: bookmark list, 1: alpha list, 2: alpha table
    public final int mode;
    /**
     * getView casts this to the class matching mode, so mode and source must be set together, as
     * each constructor does; a mismatched pair fails with a ClassCastException.
     */
    public final View.OnCreateContextMenuListener source;

    /**
     * The adapter's items are the dialog's bookmarks list itself, so source.bookmarks must already
     * be loaded, as the dialog's constructor does before creating the adapter.
     */
    public ListItemAdapter(final BookmarkListDialog source, final Context context) {
        super(context, R.layout.bookmarklist_item, source.bookmarks);
        this.mode = 0;
        this.source = source;
    }

    /**
     * Alpha list mode: the fragment's items list is both the adapter's data and what getView
     * reads.
     */
    public ListItemAdapter(final AlphaListFragment alphaListFragment, final FragmentActivity activity) {
        super(activity, R.layout.alpha_listitem, alphaListFragment.items);
        this.mode = 1;
        this.source = alphaListFragment;
    }

    /**
     * Table mode binds filteredItems; the fragment's separate items list is reused below to
     * collect header views.
     */
    public ListItemAdapter(final AlphaTableFragment source, final FragmentActivity activity) {
        super(activity, R.layout.aslist_list_item, source.filteredItems);
        this.mode = 2;
        this.source = source;
    }

    @Override
    public final View getView(final int n, final View view, final ViewGroup viewGroup) {
        // Mode 0, and any value other than 1 or 2, falls to default and builds a bookmark row.
        switch (this.mode) {
            case 2: {
                View rowView = view;
                HeaderHolder headerHolder;
                // Holder pattern: a new row is inflated and its cell container is cached in the
                // tag, while a recycled view supplies the holder from its tag.
                if (view == null) {
                    rowView = ((LayoutInflater)((AlphaTableFragment)this.source).getActivity().getSystemService("layout_inflater")).inflate(R.layout.aslist_list_item, viewGroup, false);
                    headerHolder = new HeaderHolder();
                    headerHolder.layout = (LinearLayout)rowView.findViewById(R.id.aslistitem_layoutlabels);
                    rowView.setTag(headerHolder);
                }
                else {
                    headerHolder = (HeaderHolder)view.getTag();
                }
                // Cleared on every bind because a recycled row still holds the cells of the item
                // it showed before.
                headerHolder.layout.removeAllViews();
                final AlphaTableFragment alphaTableFragment = (AlphaTableFragment)this.source;
                // Rows are read as Entity through AbstractModelo; any other item type fails at the
                // cast.
                final AbstractModelo abstractModelo = (AbstractModelo)alphaTableFragment.filteredItems.get(n);
                final EntityData data = ((Entity)abstractModelo).getData();
                if (data != null) {
                    // Header row is built only once, from the first item's fields
                    if (alphaTableFragment.headersLayout.getChildCount() <= 0) {
                        // From here the fragment's items list holds the header views, not data, so
                        // it is emptied along with the layout.
                        alphaTableFragment.headersLayout.removeAllViews();
                        alphaTableFragment.items.clear();
                        final DataField[] dataFields = data.getDataFields();
                        if (dataFields != null) {
                            int n2 = 0;
                            for (DataField dataField : dataFields) {
                                if (dataField != null) {
                                    final LinearLayout headersLayout = alphaTableFragment.headersLayout;
                                    final View headerView = ((LayoutInflater)alphaTableFragment.getActivity().getSystemService("layout_inflater")).inflate(R.layout.aslist_list_item_header, headersLayout, false);
                                    final LinearLayout nameLayout = (LinearLayout)headerView.findViewById(R.id.aslistitem_header_name_layout);
                                    final TextView tv = (TextView)headerView.findViewById(R.id.aslistitem_header_textview);
                                    final LinearLayout noFilterLayout = (LinearLayout)headerView.findViewById(R.id.aslistitem_header_nofilter_layout);
                                    final LinearLayout filterLayout = (LinearLayout)headerView.findViewById(R.id.aslistitem_header_filter_layout);
                                    final EditText editText = (EditText)headerView.findViewById(R.id.aslistitem_header_filter_text);
                                    final ImageView searchButton = (ImageView)headerView.findViewById(R.id.aslistitem_header_filter_search);
                                    final ImageView orderButton = (ImageView)headerView.findViewById(R.id.aslistitem_header_filter_order);
                                    tv.setText(DataUtils.nullFormat(dataField.getFieldName()));
                                    // Each header gets its own handlers bound to its field, edit
                                    // box and buttons; the trailing numbers are the action codes
                                    // passed to the handler classes.
                                    nameLayout.setOnClickListener(new ClickHandler(alphaTableFragment, dataField, filterLayout, noFilterLayout, 5));
                                    searchButton.setOnClickListener(new ClickHandler(alphaTableFragment, editText, tv, searchButton, 6));
                                    orderButton.setOnClickListener(new DialogActionListener(alphaTableFragment, orderButton, dataField, 9));
                                    editText.addTextChangedListener(new SearchTextWatcher(alphaTableFragment, editText, searchButton, tv, 1));
                                    alphaTableFragment.headersLayout.addView(headerView);
                                    alphaTableFragment.items.add(headerView);
                                    // Caps headers at 15 columns: after the 15th non-null field an
                                    // empty filler cell is added and the loop stops. Null fields
                                    // are skipped and do not count.
                                    if (++n2 >= 15) {
                                        final DataField emptyField = new DataField();
                                        emptyField.setFieldName("");
                                        emptyField.setFieldValue("");
                                        alphaTableFragment.headersLayout.addView(alphaTableFragment.createCell(alphaTableFragment.headersLayout, emptyField));
                                        break;
                                    }
                                }
                            }
                            alphaTableFragment.headersLayout.setVisibility(View.VISIBLE);
                            alphaTableFragment.headersLayout.invalidate();
                        }
                    }
                    // Row cells follow the same skip-null, 15-column rule as the header, so 20
                    // non-null fields give 15 cells plus a "..." cell, 16 in all, matching 15
                    // headers plus the filler.
                    final DataField[] rowFields = data.getDataFields();
                    if (rowFields != null) {
                        int n3 = 0;
                        for (DataField rowField : rowFields) {
                            if (rowField != null) {
                                headerHolder.layout.addView(alphaTableFragment.createCell(viewGroup, rowField));
                                if (++n3 >= 15) {
                                    final DataField moreField = new DataField();
                                    moreField.setFieldName("...");
                                    moreField.setFieldValue("...");
                                    headerHolder.layout.addView(alphaTableFragment.createCell(viewGroup, moreField));
                                    break;
                                }
                            }
                        }
                    }
                }
                // Set on every bind so a recycled row reports the item now shown, not the one it
                // held before; 12 is the action code passed along.
                headerHolder.layout.setOnClickListener(new androidx.appcompat.widget.ViewClickListener(12, this, abstractModelo));
                return rowView;
            }
            case 1: {
                View rowView = view;
                AlphaRowHolder alphaRowHolder;
                // Same holder pattern as table mode, caching icon, title and subtitle views in the
                // tag.
                if (view == null) {
                    rowView = ((LayoutInflater)((AlphaListFragment)this.source).getActivity().getSystemService("layout_inflater")).inflate(R.layout.alpha_listitem, viewGroup, false);
                    alphaRowHolder = new AlphaRowHolder();
                    alphaRowHolder.layout = (LinearLayout)rowView.findViewById(R.id.alpha_listitem_layout);
                    alphaRowHolder.image = (ImageView)rowView.findViewById(R.id.alpha_listitem_icon);
                    alphaRowHolder.title = (TextView)rowView.findViewById(R.id.alpha_listitem_label);
                    alphaRowHolder.subtitle = (TextView)rowView.findViewById(R.id.alpha_listitem_labelsecondary);
                    rowView.setTag(alphaRowHolder);
                }
                else {
                    alphaRowHolder = (AlphaRowHolder)rowView.getTag();
                }
                final AlphaListFragment alphaListFragment = (AlphaListFragment)this.source;
                final Entity entity = (Entity)alphaListFragment.items.get(n);
                // Stays null when the entity has no symbology, no factory, or a style of another
                // type, and then the image view is cleared and hidden.
                Bitmap copy = null;
                // Icon drawn from the entity's symbology style, if any
                iconLookup: {
                    // Any missing link, such as no entity, no symbology id, no factory or an
                    // unknown symbology, drops through to the null assignment at the end of the
                    // block.
                    if (entity != null && entity.getSymbologyId() != null && alphaListFragment.symbologyFactory != null) {
                        final Symbology symbology = alphaListFragment.symbologyFactory.getSymbology(entity.getSymbologyId());
                        if (symbology != null) {
                            final Style2D style = alphaListFragment.symbologyFactory.getStyle(symbology.getId());
                            if (style instanceof PolygonStyle) {
                                final PolygonStyle polygonStyle = (PolygonStyle)style;
                                // decodeResource yields an immutable bitmap, so a mutable
                                // ARGB_8888 copy is made before the painter draws the style onto
                                // it.
                                copy = BitmapFactory.decodeResource(alphaListFragment.getActivity().getResources(), R.drawable.ic_symbology_placeholder).copy(Bitmap.Config.ARGB_8888, true);
                                alphaListFragment.symbologyPainter.drawPolygon(copy, polygonStyle);
                                break iconLookup;
                            }
                            if (style instanceof LineStyle) {
                                final LineStyle lineStyle = (LineStyle)style;
                                copy = BitmapFactory.decodeResource(alphaListFragment.getActivity().getResources(), R.drawable.ic_symbology_placeholder).copy(Bitmap.Config.ARGB_8888, true);
                                alphaListFragment.symbologyPainter.drawLine(copy, lineStyle);
                                break iconLookup;
                            }
                            if (style instanceof MarkStyle) {
                                final MarkStyle markStyle = (MarkStyle)style;
                                // A mark with an image URL uses its symbol file from disk when it
                                // exists; otherwise, and also with no URL, the mark is painted
                                // onto the placeholder like polygons and lines.
                                final String imageURL = markStyle.getImageURL();
                                if (imageURL != null) {
                                    final String buildFilePath = FileUtils2.buildFilePath(imageURL, "symbol");
                                    if (new File(buildFilePath).exists()) {
                                        copy = BitmapFactory.decodeFile(buildFilePath);
                                        break iconLookup;
                                    }
                                    copy = BitmapFactory.decodeResource(alphaListFragment.getActivity().getResources(), R.drawable.ic_symbology_placeholder).copy(Bitmap.Config.ARGB_8888, true);
                                    alphaListFragment.symbologyPainter.drawMark(copy, markStyle);
                                }
                                else {
                                    copy = BitmapFactory.decodeResource(alphaListFragment.getActivity().getResources(), R.drawable.ic_symbology_placeholder).copy(Bitmap.Config.ARGB_8888, true);
                                    alphaListFragment.symbologyPainter.drawMark(copy, markStyle);
                                }
                                break iconLookup;
                            }
                        }
                    }
                    // Reached only when no style branch broke out of the block, e.g. a Style2D
                    // that is none of the three handled types.
                    copy = null;
                }
                // Both visibility states are set because a recycled row may carry the previous
                // entity's icon.
                if (copy != null) {
                    alphaRowHolder.image.setImageBitmap(copy);
                    alphaRowHolder.image.setVisibility(View.VISIBLE);
                }
                else {
                    alphaRowHolder.image.setImageDrawable(null);
                    alphaRowHolder.image.setVisibility(View.GONE);
                }
                // The title falls back to the entity id when there is no label or the label has no
                // text.
                final String id = entity.getId();
                String texto;
                if (entity.getLabel() != null && entity.getLabel().getTexto() != null) {
                    texto = entity.getLabel().getTexto();
                }
                else {
                    texto = id;
                }
                alphaRowHolder.title.setText(texto);
                // Visibility is set both ways because the view may be recycled from a row that had
                // a subtitle. GONE collapses the row to the title.
                if (entity.getSecondaryLabel() != null && entity.getSecondaryLabel().getTexto() != null) {
                    alphaRowHolder.subtitle.setText(entity.getSecondaryLabel().getTexto());
                    alphaRowHolder.subtitle.setVisibility(View.VISIBLE);
                }
                else {
                    alphaRowHolder.subtitle.setVisibility(View.GONE);
                }
                // Rebuilt on each bind so the listener always holds the entity now shown; 11 is
                // the action code passed along.
                alphaRowHolder.layout.setOnClickListener(new androidx.appcompat.widget.ViewClickListener(11, this, entity));
                return rowView;
            }
            default: {
                // Bookmark rows are never recycled: a fresh row is inflated on every call, so each
                // row's listeners carry its current item and position.
                final View rowView = ((LayoutInflater)((BookmarkListDialog)this.source).activity.getSystemService("layout_inflater")).inflate(R.layout.bookmarklist_item, viewGroup, false);
                final FeatureRecord featureRecord = (FeatureRecord)((BookmarkListDialog)this.source).bookmarks.get(n);
                final TextView textView = (TextView)rowView.findViewById(R.id.bookmarklist_item_name);
                final ImageView editButton = (ImageView)rowView.findViewById(R.id.bookmarklist_item_edit);
                final ImageView discardButton = (ImageView)rowView.findViewById(R.id.bookmarklist_item_discard);
                textView.setText(featureRecord.name);
                // The name and the edit button share BookmarkMapClickListener, told apart by 0 and
                // 1; the discard listener also gets the position n.
                textView.setOnClickListener(new BookmarkMapClickListener(this, featureRecord, 0));
                discardButton.setOnClickListener(new BookmarkDeleteClickListener(this, featureRecord, n));
                editButton.setOnClickListener(new BookmarkMapClickListener(this, featureRecord, 1));
                return rowView;
            }
        }
    }
}
