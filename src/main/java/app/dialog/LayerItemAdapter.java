/*
 * Builds the rows of a feature list. Each row is a strip of cells: a removal checkbox first, then
 * a title text, then one cell per data field. getView creates a row's cells once, keeps them in a
 * LayerItemHolder tag, and then binds values into them by index, so the build pass and the bind
 * pass must walk the fields in the same order. Built rows are cached in viewCache and paired with
 * boundItems, both indexed by position modulo the feature count given at construction; convertView
 * is not used.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.imports.DialogActionListener;
import app.geom.BitmapLoader;

import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.EntityData;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Label;
import es.vellanor.ita.crtdrd.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LayerItemAdapter extends ArrayAdapter {
   public final FeatureListDialog owner;
   /**
    * Rows built so far, with one slot per feature in the constructor's list; getView reads and
    * writes slot position % length.
    */
   public final View[] viewCache;
   /**
    * Names of the fields to show, in order. Null means the feature's own fields are shown, up to
    * 15 of them.
    */
   public final List displayFields;
   /**
    * The feature last bound into each viewCache slot. It shows when a slot holds a row that was
    * built for a different feature.
    */
   private final Object[] boundItems;

   public LayerItemAdapter(FeatureListDialog owner, Context context, List features, ArrayList targetFields) {
      super(context, R.layout.aslist_list_item, features);
      this.owner = owner;
      this.viewCache = new View[features.size()];
      this.boundItems = new Object[features.size()];
      this.displayFields = targetFields;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      LayerItemHolder holder;
      View rowView = this.viewCache[position % this.viewCache.length];
      Feature item = (Feature) this.getItem(position);
      // A cached row built for another feature is rebuilt, since its cells follow that feature's fields.
      if (rowView != null && this.boundItems[position % this.viewCache.length] != item) {
         rowView = null;
      }
      List fieldsToShow = this.displayFields;

      // Building a new row: the cells are created in the order the bind step reads them by index
      // (0 checkbox, 1 title, 2 onward fields).
      if (rowView == null) {
         rowView = owner.getLayoutInflater().inflate(R.layout.aslist_list_item, parent, false);

         holder = new LayerItemHolder();
         holder.position = position;
         holder.bound = false;
         holder.labelsLayout = (LinearLayout) rowView.findViewById(R.id.aslistitem_layoutlabels);
         holder.cells = new ArrayList<>();

         LinearLayout layoutLabels = holder.labelsLayout;

         // Begin creating cell views
         Context context = owner.getContext();
         // The scale is the display density. For example, density 2.0 gives a checkbox 60 px
         // wide with 20 px side padding.
         final float scale = context.getResources().getDisplayMetrics().density;
         CheckBox checkBox = new CheckBox(parent.getContext());
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (30.0F * scale), ViewGroup.LayoutParams.WRAP_CONTENT);
         checkBox.setLayoutParams(params);
         checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
         checkBox.setTextColor(Color.parseColor("#ffffff"));
         int padding = (int) (scale * 10.0F);
         checkBox.setPadding(padding, 0, padding, 0);
         checkBox.setClickable(true);
         checkBox.setFocusable(true);
         // The checkbox starts checked; its click listener is attached later, at bind time.
         checkBox.setChecked(true);
         layoutLabels.addView(checkBox);
         holder.cells.add(checkBox);

         TextView textView = owner.createItemView(parent);
         layoutLabels.addView(textView);
         holder.cells.add(textView);

         // When a feature has no data or no field array, the row holds only the checkbox and title
         // cells.
         EntityData data = item.getData();
         if (data != null) {
            DataField[] fieldData = data.getDataFields();
            if (fieldData != null) {
               if (fieldsToShow != null) {
                  Iterator itFields = fieldsToShow.iterator();
                  while (itFields.hasNext()) {
                     String name = (String) itFields.next();
                     View fieldView;
                     // Each listed name gets a cell, even when a name repeats. findField's result
                     // is used directly, so each name must exist among the feature's fields, or
                     // getFieldName fails on null.
                     DataField field = FeatureListDialog.findField(fieldData, name);
                     // Fields named image_file, in any letter case, get an image view; every other
                     // field gets a text view from createItemView.
                     if (field.getFieldName().toLowerCase().equals("image_file")) {
                        ImageView imageView = (ImageView) owner.getLayoutInflater().inflate(R.layout.aslist_list_item_imageview, parent, false);
                        fieldView = imageView;
                     } else {
                        fieldView = owner.createItemView(parent);
                     }
                     layoutLabels.addView(fieldView);
                     holder.cells.add(fieldView);
                  }
               } else {
                  // Null entries are skipped and do not count toward the limit. For example, 20
                  // non-null fields give 15 field cells plus one overflow cell, which makes 18
                  // cells with the checkbox and title.
                  int count = 0;
                  int MAX_FIELDS_TO_SHOW = 15;
                  DataField[] allFields = fieldData;
                  int fieldCount = fieldData.length;

                  for (int index = 0; index < fieldCount; ++index) {
                     DataField field = allFields[index];
                     if (field != null) {
                        View fieldView;
                        if (field.getFieldName().toLowerCase().equals("image_file")) {
                           ImageView imageView = (ImageView) owner.getLayoutInflater().inflate(R.layout.aslist_list_item_imageview, parent, false);
                           fieldView = imageView;
                        } else {
                           fieldView = owner.createItemView(parent);
                        }
                        layoutLabels.addView(fieldView);
                        holder.cells.add(fieldView);

                        // Only the first MAX_FIELDS_TO_SHOW fields are shown, followed by an overflow cell.
                        if (++count >= MAX_FIELDS_TO_SHOW) {
                           TextView overflowView = owner.createItemView(parent);
                           layoutLabels.addView(overflowView);
                           holder.cells.add(overflowView);
                           break;
                        }
                     }
                  }

               }
            }
         }

         // The holder is stored on the row as its tag, so a cached row can be rebound without
         // being built again.
         rowView.setTag(holder);
      } else {
         holder = (LayerItemHolder) rowView.getTag();
      }

      if (!holder.bound || holder.position != position) {
         // The view changes from previous bound state or is brand new
         // Contents should be (re)bound accordingly
         // First text view (ids)
         Label featureLabel = item.getLabel();
         String title = null;
         if (featureLabel != null) {
            title = featureLabel.getTexto();
         }
         // The title cell shows the label text when the feature has one and the feature id
         // otherwise. The empty field name is passed on to bindFieldValue.
         DataField labelField = new DataField();
         labelField.setFieldValue(item.getId());
         labelField.setFieldName("");

         if (title != null) {
            labelField.setFieldValue(title);
         }
         FeatureListDialog.bindFieldValue(owner, (TextView) holder.cells.get(1), labelField);
         // Begin data fields

         EntityData data = item.getData();
         if (data != null) {
            DataField[] dataFields = data.getDataFields();
            if (dataFields != null) {
               if (fieldsToShow != null) {
                  Iterator it = fieldsToShow.iterator();

                  // i counts the listed fields, so field i goes into cell i + 2, past the checkbox
                  // and title.
                  for (int i = 0; it.hasNext(); ++i) {
                     String targetField = (String) it.next();
                     DataField field = FeatureListDialog.findField(dataFields, targetField);

                     if (field.getFieldName().toLowerCase().equals("image_file")) {
                        ImageView imageView = (ImageView) holder.cells.get(i + 2);
                        // The image_file value is used as a file path, and the image is loaded
                        // with a requested size of 35 by 35.
                        File file = new File(field.getFieldValue());
                        Bitmap image = BitmapLoader.loadOrientedBitmap(file, 35, 35);
                        imageView.setImageBitmap(image);
                     } else {
                        FeatureListDialog.bindFieldValue(owner, (TextView) holder.cells.get(i + 2), field);
                     }
                  }

               } else {
                  // i advances only on non-null fields, which matches the build pass. After the
                  // 15th field, i is 15, so cell 17 receives the "..." overflow text.
                  int i = 0;
                  final int MAX_FIELDS_TO_SHOW = 15;
                  DataField[] allFields = dataFields;
                  int j = dataFields.length;
                  for (int index = 0; index < j; ++index) {
                     DataField field = allFields[index];

                     if (field != null) {

                        if (field.getFieldName().toLowerCase().equals("image_file")) {
                           ImageView imageViewField = (ImageView) holder.cells.get(i + 2);
                           Bitmap imageField = BitmapLoader.loadOrientedBitmap(new File(field.getFieldValue()), 35, 35);
                           imageViewField.setImageBitmap(imageField);
                        } else {
                           FeatureListDialog.bindFieldValue(owner, (TextView) holder.cells.get(i + 2), field);
                        }

                        // Only the first MAX_FIELDS_TO_SHOW fields are shown, followed by an overflow cell.
                        if (++i >= MAX_FIELDS_TO_SHOW) {
                           DataField overflowField = new DataField();
                           overflowField.setFieldValue("...");
                           overflowField.setFieldName("overflow");
                           FeatureListDialog.bindFieldValue(owner, (TextView) holder.cells.get(i + 2), overflowField);
                           break;
                        }
                     }
                  }

               }
            }
         }

         // A new DialogActionListener with code 7 is attached on every bind, which ties the
         // checkbox to the feature bound now.
         CheckBox removeBox = (CheckBox) holder.cells.get(0);
         removeBox.setOnClickListener(new DialogActionListener(owner, item, removeBox, 7));
         // Update holder state and cache
         holder.position = position;
         holder.bound = true;
         // The row and its feature are stored in the same slot, so a later call that maps to this
         // slot with a different feature rebuilds the row.
         this.viewCache[position % this.viewCache.length] = rowView;
         this.boundItems[position % this.viewCache.length] = item;
      }

      return rowView;
   }
}
