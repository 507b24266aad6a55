/*
 * Keeps a caller-supplied list in step with a multi-choice dialog. Checking an item adds the name
 * at that index, and unchecking removes the first equal entry.
 */
package app.dialog;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

public final class MultiChoiceListener
        implements DialogInterface.OnMultiChoiceClickListener {

   public final List selected;
   public final List names;

   @Override
   public void onClick(DialogInterface dialog, int which, boolean checked) {
      String selectedName = ((CharSequence) names.get(which)).toString();
      if (checked) {
         selected.add(selectedName);
      } else {
         selected.remove(selectedName);
      }
   }

   public MultiChoiceListener(ArrayList<String> selected, ArrayList<CharSequence> names) {
      this.selected = selected;
      this.names = names;
   }
}
