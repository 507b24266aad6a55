package app.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.EntityData;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;
import es.vellanor.ita.frmdrd.util.DataUtils;

import app.geom.BitmapLoader;
import app.listeners.MapActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Row adapter for the entity list dialog. Each row shows one cell per data field of a Feature: an
 * image for fields named "s_*" or "image_file", text otherwise.
 */
public final class FeatureListAdapter extends ArrayAdapter {

   public static final Log LOG = LogFactory.getLog(FeatureListAdapter.class);

   public final LayoutInflater inflater;
   public final MapActivity activity;
   public final CrtdrdMapFragment mapFragment;
   public final View[] viewCache;
   public final EntityListDialog controller;
   public final int maxFields;

   /**
    * The list items must be Feature instances with data, since getView casts every item to
    * Feature.
    */
   public FeatureListAdapter(Context context, List list, MapActivity mapActivity, CrtdrdMapFragment mapa, EntityListDialog controller) {
      super(context, R.layout.aslist_list_item, list);
      activity = mapActivity;
      mapFragment = mapa;
      this.controller = controller;
      // Cap on cells per row. Once it is reached, one extra text view is added for the "..."
      // marker.
      maxFields = 150;

      // Rows are cached in 20 slots by position modulo 20, so positions 5, 25 and 45 share slot 5.
      viewCache = new View[20];

      inflater = LayoutInflater.from(this.getContext());
   }

   // Rellena el textview con el valor contenido en el dataField
   public static void setFieldText(TextView textView, DataField field) {
      // Date fields hold seconds since the epoch as a number. For example "1500000000" becomes
      // 1500000000000 ms before formatting, and any fraction of a second is dropped by
      // longValue().
      String text = field.getFieldValue();
      String fieldName = field.getFieldName();
      // Si es un campo tipo fecha se transforma a un objeto fecha y a una cadena: fecha+hora
      if (field.getFieldName().toLowerCase(Locale.getDefault()).startsWith("f_") || (field.getFieldName().toLowerCase(Locale.getDefault()).contains("fecha"))) {
         // Null and the "<vacío>" placeholder (any case) skip date parsing and go straight to
         // nullFormat.
         if (text != null && !"<vacío>".equalsIgnoreCase(text)) {
            try {
               Double icalen = Double.parseDouble(text);
               Date tr = new Date(icalen.longValue() * 1000);
               text = DataUtils.DATE_FORMAT.format(tr);
            } catch (Exception e) {
               String msg = "Error al formatear la fecha " + text;
               LOG.error(msg);
            }
         }
      } else if (fieldName.equals("file") && text != null) {
         // Recorto los path en las listas
         File file = new File(text);
         // Only the last path element is shown, e.g. "/sdcard/fotos/p1.jpg" becomes "p1.jpg".
         text = file.getName();
      }
      textView.setText(DataUtils.nullFormat(text));
   }

   /**
    * The convertView argument is ignored; reuse comes only from viewCache. A cached row is rebound
    * when its holder records a different position.
    */
   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      // create a new view of my layout and inflate it in the row
      View rowView = viewCache[position % viewCache.length];
      LayerItemHolder viewHolder;
      // Recuperamos la entidad actual
      Feature item = (Feature) getItem(position);
      int maxFieldsInList = maxFields;
      // Cells are created only when the slot is empty, using the field list of the item at the
      // current position. Later items reuse that cell layout.
      if (rowView == null) {
         // Este lo crea la primera vez
         rowView = inflater.inflate(R.layout.aslist_list_item, parent, false);
         viewHolder = new LayerItemHolder();
         viewHolder.position = position;
         viewHolder.bound = false;
         // Cargo los objetos si es necesario
         viewHolder.labelsLayout = (LinearLayout) rowView.findViewById(R.id.aslistitem_layoutlabels);
         viewHolder.cells = new ArrayList<>();
         // Cargo la etiquetas
         LinearLayout labelsLayout = viewHolder.labelsLayout;
         // This local counts the cells created and shadows the field of the same name; the cap
         // itself is maxFieldsInList.
         int maxFields = 0;
         EntityData data = item.getData();
         if (data != null)
         {
         DataField[] headerFields = data.getDataFields();
         if (headerFields != null) {
            for (int i = 0; i < headerFields.length; i++) {
               DataField layer = headerFields[i];
               // Los campos con prefijo s_ o llamados image_file se muestran como imagen

               boolean isImageLayer = false;
               String text = "";
               // A null field becomes a text cell, because its name stays "".
               if (layer != null) {
                  text = layer.getFieldName().toLowerCase();
                  if (text.startsWith("s_") || text.equalsIgnoreCase("image_file")) {
                     isImageLayer = true;
                  }
               }
               View cell;
               if (isImageLayer) {
                  cell = LayoutInflater.from(getContext()).inflate(R.layout.aslist_list_item_imageview, parent, false);
               } else {
                  cell = LayoutInflater.from(getContext()).inflate(R.layout.aslist_list_item_textview, parent, false);
               }
					/*
					 * Cada elemento de lista se apendiza a la lista de celdas y al
					 * label layout
					 */

               labelsLayout.addView(cell);
               viewHolder.cells.add(cell);

               maxFields++;
               if (maxFields >= maxFieldsInList) {
						// Añadimos un textview para el qué sale el "..."
                  View marker = LayoutInflater.from(getContext()).inflate(R.layout.aslist_list_item_textview, parent, false);
                  labelsLayout.addView(marker);
                  viewHolder.cells.add(marker);
                  break;
               }
            }
         }
         }

         // store the holder with the view.
         rowView.setTag(viewHolder);
      } else {
         // Estamos reciclando la vista
         viewHolder = (LayerItemHolder) rowView.getTag();
      }

      // Realizamos el bind de los valores para la fila si es necesario
      if (!viewHolder.bound || viewHolder.position != position) {
         // Binding needs item data to be non-null, unlike the creation branch above.
         DataField[] values = item.getData()
                 .getDataFields();
			/*
			 * Por si acaso el número de valores no coincide con el de celdas
			 */
         int valuesnum = values.length;
         int headersnum = viewHolder.cells.size();
         // When the item has more or fewer fields than the row has cells, only the shorter count
         // is bound.
         int fieldscount = Math.min(valuesnum, headersnum);
         for (int i = 0; i < fieldscount; i++) {

            DataField df = values[i];
            String text = df.getFieldName().toLowerCase();
            // The cell at the cap is the "..." text view, whatever the field there.
            if (i >= maxFieldsInList || !text.startsWith("s_") && !text.equalsIgnoreCase("image_file")) {
               // The casts here and below assume the field at index i is the same kind (text or
               // image) as the field the cell was built for.
               TextView textView = (TextView) viewHolder.cells.get(i);
               // The index at the cap shows "..." and ends the loop.
               if (i < maxFieldsInList) {
                  setFieldText(textView, values[i]);
               } else {
                  // Ponemos el campos "..." para dar holgura
                  DataField aux = new DataField();
                  aux.setFieldName("...");
                  aux.setFieldValue("...");
                  setFieldText(textView, aux);
                  break;
               }
            } else {
               ImageView imageView = (ImageView) viewHolder.cells.get(i);
               if (df.getFieldName().toLowerCase().startsWith("s_")) {
                  String hexImage = df.getFieldValue();
                  DataUtils.insertHexIntoImageView(hexImage, imageView);
               } else {
                  // For "image_file" the value is a file path, loaded as a 35x35 bitmap.
                  Bitmap bmp = BitmapLoader.loadOrientedBitmap(new File(df.getFieldValue()), 35, 35);
                  imageView.setImageBitmap(bmp);
               }
            }
         }

         View.OnClickListener listener = new androidx.appcompat.widget.ViewClickListener(6, this, item);
         viewHolder.labelsLayout.setOnClickListener(listener);

         viewHolder.position = position;
         viewHolder.bound = true;
         // The row is stored in its slot only after a successful bind.
         viewCache[position % viewCache.length] = rowView;
      }
      return rowView;
   }
}
