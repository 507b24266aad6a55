/*
 * Supplies the pages of a tabbed form to a ViewPager: one page per Tab of form, titled with the
 * tab's name. form must be assigned before the pager asks for counts or titles.
 */
package app.entity;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import es.vellanor.ita.crtcyl.core.model.Entity;
import es.vellanor.ita.frmdrd.client.ui.form.Form;
import es.vellanor.ita.frmdrd.client.ui.form.FormEntity;
import es.vellanor.ita.frmdrd.client.ui.form.Tab;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.vividsolutions.jts.util.MultiUseHelper;

public final class FormPagerAdapter extends FragmentStatePagerAdapter {
    public final MultiUseHelper importHelper = new MultiUseHelper(this);

    public static final Log log = LogFactory.getLog(FormPagerAdapter.class);

    public Context context;
    public Form form;
    public Entity entity;


    public FormPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    // Numero de pestanas
    @Override
    public final int getCount() {
        // A null tab list counts as zero pages instead of failing.
        if (form.getTabs() == null) {
            return 0;
        }
        return form.getTabs().size();
    }

    // Pagina de la pestana: el fragment de cada pestana se crea una vez y se guarda en importHelper
    @Override
    public final Fragment getItem(int position) {
        return importHelper.getFragment(position);
    }

    // Titulo de la pestana
    @Override
    public final String getPageTitle(int position) {
        List<Tab> tabs = form.getTabs();
        if (tabs == null) {
            return null;
        } else {
            // position indexes form.getTabs() directly; a null tab entry gives a null title.
            FormEntity tab = form.getTabs().get(position);
            return tab != null ? tab.getName() : null;
        }
    }
}
