/*
 * Runs a search box after each edit, for an EntityListDialog in mode 0 or an AlphaTableFragment in
 * any other mode. If the field is empty and the icon tag is false, the owner's results are cleared
 * and its reset is called. If the field has text, the results are cleared and the label text is
 * recorded as a filter key. Filtering then starts on the label's property, the clear icon is
 * shown, the label turns yellow and a visible loading view is hidden.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtdrd.R;

import app.renranex.AlphaTableFragment;

import java.util.List;
import java.util.Map;

public final class SearchTextWatcher implements TextWatcher {

    public final int mode;
    public final View.OnCreateContextMenuListener owner;
    public final EditText input;
    public final ImageView icon;
    public final TextView label;

    @Override
    public void afterTextChanged(Editable editable) {
       switch (mode) {
          case 0: {
             // The icon tag is unboxed, so it must already hold a Boolean; a false tag means a
             // search has run, so emptying the field resets it, while a true tag skips the reset.
             if ("".equalsIgnoreCase(input.getText().toString()) && !((Boolean) icon.getTag())) {
                EntityListDialog entityList = (EntityListDialog)owner;
                List<Feature> entities = entityList.entities;
                entities.clear();
                EntityListDialog.resetSearch(input, icon, label, entityList);
             }
             if (input.getText().toString().length() > 0) {
                EntityListDialog entityList = (EntityListDialog)owner;
                List<Feature> entities = entityList.entities;
                entities.clear();
                icon.setTag(Boolean.FALSE);
                icon.setVisibility(View.VISIBLE);
                Map<String, String> filterValues = entityList.filterValues;
                // The label text is both key and value, so searching the same label again
                // overwrites one entry.
                filterValues.put(label.getText().toString(), label.getText().toString());
                entityList.loader.applyTextFilter(input.getText().toString(), label.getText().toString(), false);
                Context context = entityList.context;
                Drawable drawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, R.drawable.ic_tool_x);
                icon.setImageDrawable(drawable);
                label.setTextColor(Color.YELLOW);
                View loadingView = entityList.loadingLayout;
                // The loading view is hidden only if it is visible at that point.
                if (loadingView.getVisibility() == View.VISIBLE) {
                   loadingView.setVisibility(View.GONE);
                }
             }
             break;
          }
          default: {
             // Same reset rule as mode 0, but for the fragment's filtered items.
             if ("".equalsIgnoreCase(input.getText().toString()) && !((Boolean) icon.getTag())) {
                AlphaTableFragment fragle = (AlphaTableFragment)owner;
                List contacts = fragle.filteredItems;
                contacts.clear();
                AlphaTableFragment.clearSearch(input, icon, label, fragle);
             }
             if (input.getText().toString().length() > 0) {
                AlphaTableFragment fragle = (AlphaTableFragment)owner;
                icon.setTag(Boolean.FALSE);
                // firstLoad is cleared before the fragment is asked to load filtered data.
                fragle.firstLoad = false;
                icon.setVisibility(View.VISIBLE);
                Map<String, String> searchTerms = fragle.searchTerms;
                searchTerms.put(label.getText().toString(), label.getText().toString());
                String host = input.getText().toString();
                String property = label.getText().toString();
                // The typed text is the search value and the label text names the property it
                // filters on.
                fragle.loadData(host, property, false);
                Resources res = fragle.getActivity().getResources();
                Drawable drawable = res.getDrawable(R.drawable.ic_tool_x);
                icon.setImageDrawable(drawable);
                label.setTextColor(Color.YELLOW);
                View loadingView = fragle.loadingView;
                if (loadingView.getVisibility() == View.VISIBLE) {
                   loadingView.setVisibility(View.GONE);
                }
             }
             break;
          }
       }
    }

   /**
    * Left empty; the work is done in afterTextChanged, which sees the finished text.
    */
   @Override
   public void beforeTextChanged(CharSequence text, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {

    }

    public SearchTextWatcher(View.OnCreateContextMenuListener owner, EditText editText, ImageView imageView, TextView textView, int mode) {
        this.mode = mode;
        this.owner = owner;
        input = editText;
        icon = imageView;
        label = textView;
    }
}
