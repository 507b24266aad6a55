/*
 * Abstract fragment base holding a symbology factory, a layer delete task and a feedback view as
 * public fields; subclasses supply loadContent.
 */
package app.renranex;

import androidx.fragment.app.Fragment;

import es.vellanor.ita.crtcyl.client.map.style.SymbologyFactory;

import app.feedback.FeedbackView;
import app.layer.LayerDeleteTask;

public abstract class BaseFormFragment extends Fragment {

    public SymbologyFactory symbologyFactory;
    public LayerDeleteTask leftDrawer;
    public FeedbackView feedbackView;

    public abstract void loadContent();
}
