/*
 * Base activity that shows a loading screen and starts a ModeTask with input 0 when it is created;
 * once loadFinished is true, the next resume closes it.
 */
package app.listeners;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;

import es.vellanor.ita.crtdrd.DefaultMapActivity;
import es.vellanor.ita.crtdrd.R;

public abstract class LoaderActivity extends Activity {

	/**
	 * Static and mutable, so a change to it applies to every instance.
	 */
	public static Class defaultActivityClass = DefaultMapActivity.class;

	// Si vale true, la actividad se cierra al reanudarse
	public boolean loadFinished;
	public ImageView loadingImage;
	public ProgressBar loadingProgress;
	
	public LoaderActivity() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		// Reset on each creation so a recreated activity is not closed on its first resume.
		loadFinished = false;
		setContentView(R.layout.activity_loader);
		
		loadingImage = (ImageView)this.findViewById(R.id.loadingimage);		
		loadingProgress = (ProgressBar)this.findViewById(R.id.loadingprogress);		
		
		// Ejecutar tarea en segundo plano
		ModeTask task = new ModeTask(this);
		// The task is given this activity and the single input 0.
		task.execute(new Integer[]{0});
		
	}

	@Override
	public final void onResume() {
		super.onResume();
		if (loadFinished) {
			this.finish();
		}
	}
}
