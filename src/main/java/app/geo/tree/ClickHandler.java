/*
 * Handles clicks for several unrelated screens through one listener, with the mode fixed at
 * construction choosing the branch and deciding how the four Object slots are cast. Mode 0
 * emulates android:onClick: it looks for a public method named by extra that takes a View, walking
 * from the view's context through ContextWrapper base contexts, caches the method and context,
 * then invokes it. Mode 1 flips a table-of-contents group between expanded and collapsed, and mode
 * 2 validates a typed field name before adding it as a ColumnDef. Modes 3 and 5 show or hide
 * layouts, and mode 4 and every other value reset a search box.
 */
package app.geo.tree;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.renranex.AlphaTableFragment;
import app.dialog.EntityListDialog;
import app.imports.TocAdapter;
import app.schema.ColumnDef;
import app.schema.ColumnType;

import es.vellanor.ita.crtcyl.core.model.AggregatedLayer;
import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.dialog.layer.AddNewVectorialLayerActivityDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.logging.Log;

public final class ClickHandler implements View.OnClickListener {
    /**
     * Chooses the onClick branch; the two-argument constructor sets 0, and any value other than 0
     * to 5 falls to the AlphaTableFragment search reset.
     */
    public final int mode;
    /**
     * Not final because mode 0 stores here the context in which the click method was found; the
     * other modes keep their dialog, adapter or fragment here.
     */
    public Object owner;
    public final Object view;
    public final Object extra;
    /**
     * Not final because mode 0 caches the resolved Method here, so it stays null until the first
     * successful lookup.
     */
    public Object target;

    /**
     * Builds the onClick emulation for a view and a method name; owner and target start null, so
     * the first click triggers the lookup.
     */
    public ClickHandler(View view, String methodName) {
        this.mode = 0;
        this.view = view;
        this.extra = methodName;
    }

    /**
     * The slots mean different things per mode; in mode 2, for example, owner is the add-layer
     * dialog, view the name EditText, extra the type Spinner and target the Dialog dismissed on
     * success.
     */
    public ClickHandler(Object owner, Object view, View extra, Object target, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.view = view;
        this.extra = extra;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 3: {
                EntityListDialog outer = (EntityListDialog) this.owner;
                DataField df   = (DataField) this.view;

                // Calling getClass dereferences the dialog, so a null owner throws
                // NullPointerException here before any visibility change.
                outer.getClass();
                // Names are lowercased before matching, so "S_GEOM" matches the "s_" prefix and
                // "Area" equals the lowercased "AREA".
                String nameLower = df.getFieldName().toLowerCase();
                boolean isHidden =
                        nameLower.startsWith("s_") ||
                                nameLower.startsWith("image_file") ||
                                nameLower.equals(((String) "AREA").toLowerCase()) ||
                                nameLower.equals(((String) "PERIMETER").toLowerCase()) ||
                                nameLower.equals(((String) "LENGTH").toLowerCase());
                View other;
                // For a hidden field, target is set GONE whatever its current state and the row in
                // extra is left untouched.
                if (isHidden) {
                    other = (LinearLayout) this.target;                    // esconde target
                } else {
                    LinearLayout row = (LinearLayout) this.extra;
                    // A row that is not visible is shown, and a visible row is hidden.
                    if (row.getVisibility() != View.VISIBLE) {
                        row.setVisibility(View.VISIBLE);                   // mostra row
                        return;
                    }
                    other = row;                                           // esconde row
                }
                other.setVisibility(View.GONE);
                return;
            }
            case 0: {
                Method method0 = (Method) this.target;
                Object owner = this.view;
                Object arg = this.extra;

                if (method0 == null) {
                    View v0 = (View) owner;
                    Context context0 = v0.getContext();
                    Method method;
                    // procura o metodo do android:onClick subindo a cadeia de contextos
                    resolve:
                    {
                        // getMethod only finds public methods, inherited ones included; restricted
                        // contexts are skipped, and a missing method moves the search to the base
                        // context until a context that is not a ContextWrapper ends the chain.
                        while (context0 != null) {
                            try {
                                if (!context0.isRestricted()) {
                                    method = context0.getClass().getMethod((String) arg, View.class);
                                    if (method != null) {
                                        // Storing the method and its context lets later clicks
                                        // take the else branch and skip the lookup.
                                        this.target = method;
                                        this.owner = context0;
                                        break resolve;
                                    }
                                }
                            } catch (NoSuchMethodException ignore) {}
                            if (context0 instanceof ContextWrapper) {
                                context0 = ((ContextWrapper) context0).getBaseContext();
                            } else {
                                context0 = null;
                            }
                        }
                        // Reached only when no context in the chain had the method; an id of -1
                        // (View.NO_ID) leaves the id out of the message.
                        int id = v0.getId();
                        String idSuffix = id == -1 ? "" :
                                " with id '" + v0.getContext().getResources()
                                        .getResourceEntryName(id) + "'";
                        throw new IllegalStateException("Could not find method "
                                + arg + "(View) in a parent or ancestor Context for android:onClick "
                                + "attribute defined on view " + v0.getClass() + idSuffix);
                    }
                    try {
                        // The handler runs on the context where it was found, receiving the
                        // clicked view; any exception it throws becomes the cause of the
                        // IllegalStateException.
                        method.invoke(context0, view);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException("Could not execute non-public method"
                                + " for android:onClick", e);
                    } catch (InvocationTargetException e) {
                        throw new IllegalStateException("Could not execute method"
                                + " for android:onClick", e);
                    }
                } else {
                    try {
                        // Later clicks reuse the cached method and the context cached in owner.
                        method0.invoke((Context) this.owner, view);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException("Could not execute non-public method"
                                + " for android:onClick", e);
                    } catch (InvocationTargetException e) {
                        throw new IllegalStateException("Could not execute method"
                                + " for android:onClick", e);
                    }
                }
                return;
            }
            case 1: {
                AggregatedLayer aggregated = (AggregatedLayer) this.target;
                LinearLayout linearLayout = (LinearLayout) this.extra;
                ImageView imageView       = (ImageView) this.view;

                // The current state is read from the icon: if the image shares its ConstantState
                // with ic_action_collapse, the group counts as expanded and is collapsed; any
                // other icon expands it.
                Drawable drawable = imageView.getDrawable();
                Drawable.ConstantState constantState = drawable.getConstantState();
                TocAdapter adapter = (TocAdapter) this.owner;
                Drawable drawable1 = adapter.context.getResources().getDrawable(R.drawable.ic_action_collapse);
                Drawable.ConstantState constantState1 = drawable1.getConstantState();

                if (constantState.equals(constantState1)) {
                    adapter.setCollapsed(imageView, linearLayout);
                    // The layer's expanded flag is updated together with the views so the model
                    // matches what is shown.
                    aggregated.setExpanded(false);
                } else {
                    adapter.setExpanded(imageView, linearLayout);
                    aggregated.setExpanded(true);
                }
                return;
            }
            case 2: {
                EditText editTxt = (EditText) this.view;
                String fieldName = editTxt.getText().toString();

                Spinner spinner = (Spinner) this.extra;
                ColumnType cls = (ColumnType) spinner.getSelectedItem();

                AddNewVectorialLayerActivityDialog dialog = (AddNewVectorialLayerActivityDialog) this.owner;
                Log log = AddNewVectorialLayerActivityDialog.LOG;
                // An invalid name ends the click here with no further checks.
                boolean valid = dialog.isValidName(fieldName);

                if (valid) {
                    dialog.getClass();
                    // Reserved names are compared ignoring case, so "C_UUID" is rejected just like
                    // "c_uuid".
                    boolean inUse =
                            "c_uuid".equalsIgnoreCase(fieldName) ||
                                    "c_refrec".equalsIgnoreCase(fieldName) ||
                                    "b_insp".equalsIgnoreCase(fieldName) ||
                                    "f_insp".equalsIgnoreCase(fieldName);
                    // Flag 1 marks a reserved name; only flag 0 goes on to the duplicate check.
                    int flag;
                    if (inUse) {
                        Toast.makeText(dialog, dialog.activity.getString(R.string.error_reserved_name), Toast.LENGTH_SHORT).show();
                        flag = 1;
                    } else {
                        flag = 0;
                    }
                    if (flag == 0) {
                        // A name already present is reported with a toast and leaves the dialog
                        // open.
                        boolean exists = dialog.hasField(fieldName);
                        if (exists) {
                            Toast.makeText(dialog, dialog.activity.getString(R.string.error_already_used_name), Toast.LENGTH_SHORT).show();
                        }
                        valid = !exists;

                        if (valid) {
                            // The new column takes the type selected in the spinner; it is added
                            // to selectedFields before showFields redraws the list, so the redraw
                            // includes it, and the dialog in target closes last.
                            ColumnDef columnDef = new ColumnDef();
                            columnDef.name = fieldName;
                            columnDef.type = cls;

                            dialog.selectedFields.add(columnDef);

                            ((AddNewVectorialLayerActivityDialog) this.owner).showFields(
                                    ((AddNewVectorialLayerActivityDialog) this.owner).selectedFields);
                            ((Dialog) this.target).dismiss();
                        }
                    }
                }
                return;
            }
            case 4: {
                // Here owner is an EntityListDialog, target the search icon and extra the search
                // label.
                EditText editTxtSearch = (EditText) this.view;
                if (editTxtSearch.getText() != null) {
                    // The loading indicator is hidden first, and the entity list is emptied before
                    // resetSearch runs.
                    if (((EntityListDialog) this.owner).loadingLayout.getVisibility() == View.VISIBLE) {
                        ((EntityListDialog) this.owner).loadingLayout.setVisibility(View.GONE);
                    }
                    ((EntityListDialog) this.owner).entities.clear();
                    EntityListDialog.resetSearch(editTxtSearch,
                            (ImageView) this.target,
                            (TextView) this.extra,
                            (EntityListDialog) this.owner);
                    ((TextView) this.extra).setTextColor(Color.WHITE);
                    ((ImageView) this.target).setTag(((EntityListDialog) this.owner).initialized);
                    editTxtSearch.setText("");
                }
                return;
            }
            case 5: {
                // An INVISIBLE or GONE panel becomes VISIBLE, and a visible one becomes GONE.
                LinearLayout boxPanel = (LinearLayout) this.extra;

                ((AlphaTableFragment) this.owner).getClass();
                int visibility = boxPanel.getVisibility();
                if (visibility != View.VISIBLE) {
                    boxPanel.setVisibility(View.VISIBLE);
                } else {
                    boxPanel.setVisibility(View.GONE);
                }
                return;
            }
            // Every mode not handled above uses the AlphaTableFragment search reset. filteredItems
            // is emptied before clearSearch and the text is cleared last.
            default: {
                // The slots match mode 4, but the owner is an AlphaTableFragment.
                EditText editTxtSearch = (EditText) this.view;
                if (editTxtSearch.getText() != null) {
                    if (((AlphaTableFragment) this.owner).loadingView.getVisibility() == View.VISIBLE) {
                        ((AlphaTableFragment) this.owner).loadingView.setVisibility(View.GONE);
                    }

                    ((AlphaTableFragment) this.owner).filteredItems.clear();

                    AlphaTableFragment.clearSearch(editTxtSearch,
                            (ImageView) this.target,
                            (TextView) this.extra,
                            (AlphaTableFragment) this.owner);
                    ((TextView) this.extra).setTextColor(Color.WHITE);
                    ((ImageView) this.target).setTag(((AlphaTableFragment) this.owner).sortable);
                    editTxtSearch.setText("");
                }
                return;
            }
        } // end switch
    } // end onClick
}
