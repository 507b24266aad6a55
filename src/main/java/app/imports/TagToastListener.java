/*
 * Shows a view's tag as a short toast on a long click. A view without a tag is not handled, and
 * the listener returns false.
 */
package app.imports;

import android.view.View;
import android.widget.Toast;

public final class TagToastListener implements View.OnLongClickListener 
{

    @Override
    public final boolean onLongClick(View v) 
    {
        if(v.getTag() != null)
        {
            Toast.makeText(v.getContext(), v.getTag().toString(), Toast.LENGTH_SHORT).show();
            return true;
        }
        else return false;
    }

}
