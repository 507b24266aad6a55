package app.contract;

import android.content.Intent;

import androidx.fragment.app.m_2;

public abstract class ActivityResultContract {

   public abstract Object parseResult(Intent result, int resultCode);
   public abstract Intent createIntent(androidx.activity.m_2 context, Object input);
   /**
    * The default returns null for any input, meaning no result is available up front. Subclasses
    * override this.
    */
   public m_2 getSynchronousResult(androidx.activity.m_2 context, Object input) {
       com.vividsolutions.jts.util.a_2.u(context, "context");
       return null;
   }

}
