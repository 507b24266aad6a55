package es.vellanor.ita.frmdrd;

import android.os.Bundle;

import app.listeners.LoaderActivity;

/**
 * Loader of the tables screen's launcher entry: the same loading as the map screen's, then the
 * tables screen.
 */
public class DefaultAlphaLoaderActivity extends LoaderActivity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		defaultActivityClass = DefaultAlphaActivity.class;
	}
}
